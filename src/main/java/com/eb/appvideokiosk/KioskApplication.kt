/*
 * Registers this app's settings with SignageCore when the process starts, so the later SignageCore
 * getters find a config instead of throwing; it supplies the player activity, device-kind
 * detector, icon and both layouts.
 */
package com.eb.appvideokiosk

import android.app.Application
import com.eb.appvideokiosk.util.SignageDeviceKind
import com.eb.signage.core.SignageCore
import com.eb.signage.core.SignageCoreConfig

class KioskApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This must run before any SignageCore property is read, because requireConfig throws
        // until init has stored a config.
        SignageCore.init(
            SignageCoreConfig(
                preferencesName = "eventlandify_play_kiosk_prefs",
                playerActivityClass = MainActivity::class.java,
                deviceKindProvider = SignageDeviceKind,
                notificationIconRes = R.mipmap.ic_launcher,
                registrationLayoutRes = R.layout.activity_kiosk_registration,
                playerLayoutRes = R.layout.fragment_kiosk_player
            )
        )
    }
}
