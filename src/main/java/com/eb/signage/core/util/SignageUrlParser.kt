/*
 * Extracts the org and device query parameters from a player URL. It returns PlayerParams only
 * when both are non-blank after trimming. Blank input, or any exception while parsing, yields
 * null.
 */
package com.eb.signage.core.util

import android.net.Uri

object SignageUrlParser {

    data class PlayerParams(
        val orgToken: String,
        val deviceCode: String,
    )

    fun parsePlayerUrl(playerUrl: String?): PlayerParams? {
        if (playerUrl.isNullOrBlank()) return null
        return try {
            val uri = Uri.parse(playerUrl.trim())
            val org = uri.getQueryParameter("org")?.trim().orEmpty()
            val device = uri.getQueryParameter("device")?.trim().orEmpty()
            if (org.isNotEmpty() && device.isNotEmpty()) PlayerParams(org, device) else null
        } catch (e: Exception) {
            null
        }
    }
}
