/*
 * Bundles the values the host app passes to SignageCore.init. The two layout resources fall back
 * to the library's own layouts when they are omitted.
 */
package com.eb.signage.core

import android.app.Activity

data class SignageCoreConfig(
    val preferencesName: String,
    val playerActivityClass: Class<out Activity>,
    val deviceKindProvider: DeviceKindProvider,
    val notificationIconRes: Int,
    val registrationLayoutRes: Int = R.layout.activity_tv_pending_registration,
    val playerLayoutRes: Int = R.layout.fragment_signage_player
)
