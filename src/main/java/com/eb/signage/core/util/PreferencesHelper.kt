/*
 * Stores and reads this device's identity, pairing and session values in one private
 * SharedPreferences file, named by SignageCore.preferencesName. Every write goes through
 * edit().apply(), which updates the in-memory copy at once and writes to disk in the background.
 * The getters for token, pairing code, site label and device kind trim their values and turn empty
 * ones into null, while device id, unique code and endpoint come back exactly as stored.
 * applySignageSession and clearSignageSession group the writes that link or unlink the device, and
 * isSignageLinked reads the flag together with the values it depends on.
 */
package com.eb.signage.core.util

import android.content.Context
import android.content.SharedPreferences

import com.eb.signage.core.SignageCore

import java.util.Locale
import java.util.UUID

object PreferencesHelper {
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_UNIQUE_CODE = "unique_code"
    private const val KEY_ENDPOINT = "client_endpoint"

    private const val KEY_TV_CLIENT_DEVICE_ID = "tv_client_device_id"
    private const val KEY_TV_SITE_LABEL = "tv_site_label"

    // ===== Signage App =====
    private const val KEY_SIGNAGE_ORG_TOKEN = "signage_org_token"
    private const val KEY_SIGNAGE_LINKED = "signage_linked"
    private const val KEY_SIGNAGE_PAIRING_CODE = "signage_pairing_code"
    private const val KEY_FORCED_DEVICE_KIND = "forced_device_kind"


    /**
     * Each accessor resolves the file again from the given context, and MODE_PRIVATE limits it to
     * this app.
     */
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            SignageCore.preferencesName,
            Context.MODE_PRIVATE
        )
    }

    fun saveDeviceId(context: Context, deviceId: String) {
        getPrefs(context).edit()
            .putString(KEY_DEVICE_ID, deviceId)
            .apply()
    }

    fun getDeviceId(context: Context): String? {
        return getPrefs(context).getString(KEY_DEVICE_ID, null)
    }

    fun saveUniqueCode(context: Context, code: String) {
        getPrefs(context).edit()
            .putString(KEY_UNIQUE_CODE, code)
            .apply()
    }

    fun getUniqueCode(context: Context): String? {
        return getPrefs(context).getString(KEY_UNIQUE_CODE, null)
    }

    fun saveClientEndpoint(context: Context, url: String) {
        getPrefs(context).edit().putString(KEY_ENDPOINT, url).apply()
    }

    fun getClientEndpoint(context: Context): String? {
        return getPrefs(context).getString(KEY_ENDPOINT, null)
    }

    /**
     * Stable UUID for this install; generated once and reused while the stored value has at least 10 characters.
     */
    fun getOrCreateTvClientDeviceId(context: Context): String {
        // The value is trimmed before the length check, so a stored "  abc  " counts as 3
        // characters and gets replaced by a new 36-character UUID.
        val existing = getPrefs(context).getString(KEY_TV_CLIENT_DEVICE_ID, null)?.trim()
        if (!existing.isNullOrEmpty() && existing.length >= 10) {
            return existing
        }
        val generated = UUID.randomUUID().toString()
        // The new id is written before it is returned, so later calls find it and return the same
        // value.
        getPrefs(context).edit().putString(KEY_TV_CLIENT_DEVICE_ID, generated).apply()
        return generated
    }

    /**
     * Site / venue label; a blank value clears it, otherwise it is stored trimmed and capped at 120 characters.
     */
    fun saveTvSiteLabel(context: Context, label: String?) {
        if (label.isNullOrBlank()) {
            getPrefs(context).edit().remove(KEY_TV_SITE_LABEL).apply()
        } else {
            // For example, "  Lobby  " is stored as "Lobby", and a 150-character label keeps only
            // its first 120 characters.
            getPrefs(context).edit().putString(KEY_TV_SITE_LABEL, label.trim().take(120)).apply()
        }
    }

    fun getTvSiteLabel(context: Context): String? =
        getPrefs(context).getString(KEY_TV_SITE_LABEL, null)?.trim()?.takeIf { it.isNotEmpty() }

    // ===== Signage App Preferences =====

    fun saveSignageOrgToken(context: Context, token: String?) {
        if (token.isNullOrBlank()) {
            getPrefs(context).edit().remove(KEY_SIGNAGE_ORG_TOKEN).apply()
        } else {
            getPrefs(context).edit().putString(KEY_SIGNAGE_ORG_TOKEN, token.trim()).apply()
        }
    }

    fun getSignageOrgToken(context: Context): String? {
        // The saver already trims, so trimming here only matters for values written by other code
        // into the same key.
        return getPrefs(context).getString(KEY_SIGNAGE_ORG_TOKEN, null)?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun saveSignageLinked(context: Context, linked: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_SIGNAGE_LINKED, linked).apply()
    }

    fun isSignageLinked(context: Context): Boolean {
        // The flag alone is not enough: if the token was cleared through saveSignageOrgToken(null)
        // while the flag stayed true, this returns false.
        return getPrefs(context).getBoolean(KEY_SIGNAGE_LINKED, false) &&
            !getSignageOrgToken(context).isNullOrBlank() &&
            !getUniqueCode(context).isNullOrBlank()
    }

    fun saveSignagePairingCode(context: Context, code: String?) {
        if (code.isNullOrBlank()) {
            getPrefs(context).edit().remove(KEY_SIGNAGE_PAIRING_CODE).apply()
        } else {
            getPrefs(context).edit().putString(KEY_SIGNAGE_PAIRING_CODE, code.trim()).apply()
        }
    }

    fun getSignagePairingCode(context: Context): String? {
        return getPrefs(context).getString(KEY_SIGNAGE_PAIRING_CODE, null)?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun applySignageSession(context: Context, orgToken: String, deviceCode: String) {
        // Token and code are saved before the flag, but each save is its own apply, so the writes
        // are not one atomic edit. The endpoint is always overwritten with the fixed value.
        saveSignageOrgToken(context, orgToken)
        saveUniqueCode(context, deviceCode)
        saveSignageLinked(context, true)
        saveClientEndpoint(context, "https://api.display-cloud.example")
    }

    fun clearSignageSession(context: Context) {
        // All session keys are removed in one editor, so they disappear together. The endpoint, TV
        // client device id, site label and forced device kind survive.
        getPrefs(context).edit()
            .remove(KEY_SIGNAGE_ORG_TOKEN)
            .remove(KEY_SIGNAGE_LINKED)
            .remove(KEY_SIGNAGE_PAIRING_CODE)
            .remove(KEY_UNIQUE_CODE)
            .remove(KEY_DEVICE_ID)
            .apply()
    }

    /** Device kind override; stored trimmed and lowercased, a blank value clears it. */
    fun saveForcedDeviceKind(context: Context, kind: String?) {
        if (kind.isNullOrBlank()) {
            getPrefs(context).edit().remove(KEY_FORCED_DEVICE_KIND).apply()
        } else {
            // Locale.ROOT keeps lowercasing independent of the device locale, so "  TV " becomes
            // "tv" everywhere.
            getPrefs(context).edit().putString(KEY_FORCED_DEVICE_KIND, kind.trim().lowercase(Locale.ROOT)).apply()
        }
    }

    fun getForcedDeviceKind(context: Context): String? =
        getPrefs(context).getString(KEY_FORCED_DEVICE_KIND, null)?.trim()?.takeIf { it.isNotEmpty() }
}
