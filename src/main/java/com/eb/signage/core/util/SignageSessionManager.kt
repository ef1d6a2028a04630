/*
 * Clears the locally stored signage session. resetAndOpenRegistration also stops the keep-alive
 * and restarts the app on the pending registration screen.
 */
package com.eb.signage.core.util

import android.content.Context
import android.content.Intent
import com.eb.signage.core.ui.pairing.SignagePendingRegistrationActivity

/** Reset local de sessão e volta ao pairing genérico. */
object SignageSessionManager {

    fun resetLocalSession(context: Context) {
        PreferencesHelper.clearSignageSession(context)
    }

    fun resetAndOpenRegistration(context: Context) {
        resetLocalSession(context)
        ScreenAwakeHelper.stopKeepAlive(context)
        val intent = Intent(context, SignagePendingRegistrationActivity::class.java).apply {
            // NEW_TASK allows starting from a non-activity context. CLEAR_TASK drops the existing
            // back stack, so back cannot return to the player.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        context.startActivity(intent)
    }
}
