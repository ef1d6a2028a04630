/*
 * Builds user-facing text for API failures: fromResponse pulls a message out of a failed Retrofit
 * response, and humanizeRegisterWarning maps such text to one of three Spanish notices by keyword.
 */
package com.eb.signage.core.util

import org.json.JSONObject
import retrofit2.Response

object ApiErrorMessage {
    fun fromResponse(response: Response<*>): String {
        val raw = response.errorBody()?.string().orEmpty()
        if (raw.isEmpty()) return response.message().ifEmpty { "HTTP ${response.code()}" }
        return try {
            // A non-JSON body throws and falls back to the raw text; JSON without a message key
            // also yields the raw body.
            JSONObject(raw).optString("message", raw)
        } catch (_: Exception) {
            raw
        }
    }

    /** Texto legible para el aviso de registro, con el detalle recortado. */
    fun humanizeRegisterWarning(message: String): String {
        val lower = message.lowercase()
        val detail = message.trim().take(200)
        val base = when {
            // Checks run in order on the lowercased text, so a message containing both "401" and
            // "timeout" gets the key notice.
            lower.contains("401") ||
                lower.contains("clave de kiosko") ||
                lower.contains("no autorizado") ->
                "No se pudo registrar la pantalla automáticamente. (${detail}) " +
                    "Revise la clave de kiosko o complete el registro con el móvil (QR)."
            lower.contains("failed to connect") ||
                lower.contains("unable to resolve") ||
                lower.contains("network") ||
                lower.contains("timeout") ->
                "No hay conexión con el servidor. (${detail})"
            else ->
                "Registro automático no completado (puede usar el QR). (${detail})"
        }
        return base.take(320)
    }
}
