/*
 * Holds the signage library's single configuration for the whole process and exposes its fields as
 * read-only properties. Each getter throws IllegalStateException until init has run.
 */
package com.eb.signage.core

import android.app.Activity

object SignageCore {

    private var config: SignageCoreConfig? = null

    /**
     * There is no guard here, so a second call replaces the config for every later read.
     */
    fun init(cfg: SignageCoreConfig) {
        config = cfg
    }

    private fun requireConfig(): SignageCoreConfig =
        config ?: error("SignageCore.init() must be called in Application.onCreate()")

    val preferencesName: String
        get() = requireConfig().preferencesName

    val playerActivityClass: Class<out Activity>
        get() = requireConfig().playerActivityClass

    val deviceKindProvider: DeviceKindProvider
        get() = requireConfig().deviceKindProvider

    val notificationIconRes: Int
        get() = requireConfig().notificationIconRes

    val registrationLayoutRes: Int
        get() = requireConfig().registrationLayoutRes

    val playerLayoutRes: Int
        get() = requireConfig().playerLayoutRes
}
