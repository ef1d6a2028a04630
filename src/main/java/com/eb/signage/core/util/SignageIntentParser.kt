/*
 * Turns a launch Intent into LaunchParams and writes them into stored preferences. parse reads a
 * reset flag first, then string extras, and only when no extra carries a value does it fall back
 * to the intent's data URI through parseUri. applyLaunchIntent calls parse and then either clears
 * the session or saves the device kind, the site label and the org/device pair. The mupi and totem
 * flags become the "mupi" kind through the shared truthy check.
 */
package com.eb.signage.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object SignageIntentParser {

    data class LaunchParams(
        val orgToken: String? = null,
        val deviceCode: String? = null,
        val siteLabel: String? = null,
        val resetSession: Boolean = false,
        val forcedDeviceKind: String? = null,
    )

    const val EXTRA_ORG = "org"
    const val EXTRA_DEVICE = "device"
    const val EXTRA_SITE = "site"
    const val EXTRA_RESET = "reset"
    const val EXTRA_DEVICE_KIND = "deviceKind"
    const val EXTRA_MUPI = "mupi"
    const val EXTRA_TOTEM = "totem"

    fun parse(intent: Intent?): LaunchParams {
        if (intent == null) return LaunchParams()
        // A reset extra short-circuits everything, so the other extras and the data URI are
        // ignored and only resetSession is true.
        if (intent.getBooleanExtra(EXTRA_RESET, false)) {
            return LaunchParams(resetSession = true)
        }

        // The extra is kept as given after trimming, while the URI path lowercases it and checks
        // it against isValidKind.
        val extraDeviceKind = intent.getStringExtra(EXTRA_DEVICE_KIND)?.trim()
            ?.takeIf { it.isNotEmpty() }

        val fromExtras = LaunchParams(
            orgToken = intent.getStringExtra(EXTRA_ORG)?.trim()?.takeIf { it.isNotEmpty() },
            deviceCode = intent.getStringExtra(EXTRA_DEVICE)?.trim()?.takeIf { it.isNotEmpty() },
            siteLabel = intent.getStringExtra(EXTRA_SITE)?.trim()?.takeIf { it.isNotEmpty() },
            resetSession = false,
            forcedDeviceKind = extraDeviceKind,
        )
        // Extras win over the URI as soon as any one of them has a value, including a truthy mupi
        // or totem flag; for example, an intent with only site=" Lobby " returns siteLabel "Lobby"
        // and never reads intent.data.
        if (fromExtras.orgToken != null || fromExtras.deviceCode != null || fromExtras.siteLabel != null ||
            fromExtras.forcedDeviceKind != null || mupiKindFromIntent(intent) != null
        ) {
            // An explicit deviceKind extra takes precedence over the mupi/totem flags.
            return fromExtras.copy(
                forcedDeviceKind = fromExtras.forcedDeviceKind ?: mupiKindFromIntent(intent),
            )
        }

        val data = intent.data ?: return LaunchParams()
        return parseUri(data)
    }

    fun parseUri(uri: Uri): LaunchParams {
        val site = uri.getQueryParameter(EXTRA_SITE)?.trim()?.takeIf { it.isNotEmpty() }
        val org = uri.getQueryParameter(EXTRA_ORG)?.trim()?.takeIf { it.isNotEmpty() }
        val device = uri.getQueryParameter(EXTRA_DEVICE)?.trim()?.takeIf { it.isNotEmpty() }
        // Only "1", "true" or "yes", in any case, count as reset; unlike truthy, "on" is not
        // accepted here.
        val reset = uri.getQueryParameter(EXTRA_RESET)?.trim()
            ?.lowercase()
            ?.let { it in setOf("1", "true", "yes") }
            ?: false

        // A missing or unknown kind falls through to the mupi/totem flags; for example,
        // ?deviceKind=TV_Box gives "tv_box", and ?deviceKind=kiosk&totem=on gives "mupi".
        val deviceKind = uri.getQueryParameter(EXTRA_DEVICE_KIND)?.trim()
            ?.lowercase()
            ?.takeIf { isValidKind(it) }
            ?: if (mupiQueryActivates(uri.getQueryParameter(EXTRA_MUPI)) ||
                mupiQueryActivates(uri.getQueryParameter(EXTRA_TOTEM))
            ) {
                "mupi"
            } else {
                null
            }

        return LaunchParams(
            orgToken = org,
            deviceCode = device,
            siteLabel = site,
            resetSession = reset,
            forcedDeviceKind = deviceKind,
        )
    }

    fun applyLaunchIntent(context: Context, intent: Intent?) {
        val params = parse(intent)
        // Resetting returns at once, so no kind, site or session from the same launch is stored.
        if (params.resetSession) {
            SignageSessionManager.resetLocalSession(context)
            return
        }
        params.forcedDeviceKind?.let { PreferencesHelper.saveForcedDeviceKind(context, it) }
        params.siteLabel?.let { PreferencesHelper.saveTvSiteLabel(context, it) }
        val org = params.orgToken
        val device = params.deviceCode
        // A session is applied only when both org and device are present; a lone org or device is
        // dropped, while kind and site are still saved.
        if (!org.isNullOrBlank() && !device.isNullOrBlank()) {
            PreferencesHelper.applySignageSession(context, org, device)
        }
    }

    private fun mupiKindFromIntent(intent: Intent): String? {
        if (intent.getStringExtra(EXTRA_MUPI)?.trim().truthy() ||
            intent.getStringExtra(EXTRA_TOTEM)?.trim().truthy()
        ) {
            return "mupi"
        }
        return null
    }

    private fun mupiQueryActivates(raw: String?): Boolean = raw.truthy()

    private fun String?.truthy(): Boolean {
        val v = this?.trim()?.lowercase().orEmpty()
        // Only "1", "true", "yes" and "on", after trimming and lowercasing, are true; null, empty
        // and any other word are false.
        return v.isNotEmpty() && v !in setOf("0", "false", "no", "off") &&
            v in setOf("1", "true", "yes", "on")
    }

    private fun isValidKind(kind: String): Boolean = kind in setOf(
        "smart_tv",
        "tv_box",
        "mupi",
        "browser",
    )
}
