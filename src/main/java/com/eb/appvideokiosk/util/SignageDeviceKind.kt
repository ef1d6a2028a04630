/*
 * Guesses what kind of screen the app runs on and returns tv_box, smart_tv, mupi or browser,
 * unless preferences hold a forced kind. The checks run in a fixed order: the
 * manufacturer-plus-model text against signage names, then TV system features, then TV-box names,
 * then screen shape. label maps these strings to Spanish display text.
 */
package com.eb.appvideokiosk.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.eb.signage.core.DeviceKindProvider
import com.eb.signage.core.util.PreferencesHelper

object SignageDeviceKind : DeviceKindProvider {

    private val TV_BOX_PATTERN = Regex(
        "AFT\\w|Fire.?TV|MiBOX|SHIELD|Chromecast|Android TV|Set.?Top|STB",
        RegexOption.IGNORE_CASE
    )

    private val MUPI_SIGNAGE_PATTERN = Regex(
        "BrightSign|Scala|Signage|MagicInfo|SUPERSIGN|Yodeck|ScreenCloud|Xibo|digitalsignage|Totem|MUPI|Kiosk",
        RegexOption.IGNORE_CASE
    )

    override fun detect(context: Context): String {
        // A stored override wins and is returned as is, even if it is not one of the four kinds.
        PreferencesHelper.getForcedDeviceKind(context)?.let { return it }

        val pm = context.packageManager
        val config = context.resources.configuration
        val signature = "${Build.MANUFACTURER} ${Build.MODEL}"

        // Signage names are tested first, so a signature matching both patterns is reported as
        // mupi. For example, "Acme Kiosk 10" matches Kiosk.
        if (MUPI_SIGNAGE_PATTERN.containsMatchIn(signature)) {
            return "mupi"
        }
        val isLeanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        @Suppress("DEPRECATION")
        if (isLeanback || pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            val looksLikeTvBox = TV_BOX_PATTERN.containsMatchIn(signature)
            return when {
                looksLikeTvBox -> "tv_box"
                else -> "smart_tv"
            }
        }
        // A box name with no TV feature still counts as tv_box.
        if (TV_BOX_PATTERN.containsMatchIn(signature)) {
            return "tv_box"
        }
        val minWidthDp = config.smallestScreenWidthDp
        val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
        // For example, a smallest width of 800dp in portrait gives mupi, while the same device in
        // landscape gives browser.
        return when {
            minWidthDp >= 600 && isPortrait -> "mupi"
            (config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE -> "browser"
            else -> "browser"
        }
    }

    /**
     * Unknown kinds, including unrecognised forced values, get the generic label.
     */
    override fun label(kind: String): String = when (kind) {
        "tv_box" -> "TV Box / STB Android"
        "smart_tv" -> "Smart TV"
        "mupi" -> "MUPI / tótem"
        "browser" -> "Tablet / pantalla Android"
        else -> "Pantalla digital"
    }
}
