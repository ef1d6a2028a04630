/*
 * Reports device identity and form factor from Android system values; each method reads fresh
 * values on every call and keeps no state.
 */
package com.eb.signage.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings

object DeviceUtils {
    fun getDeviceType(context: Context): String {
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val isTv = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        // The TV feature wins over screen size, so a large-screen TV reports "tv"; large and
        // xlarge layouts count as tablets.
        return when {
            isTv -> "tv"
            size >= Configuration.SCREENLAYOUT_SIZE_LARGE -> "tablet"
            else -> "mobile"
        }
    }

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getModel(): String = Build.MODEL

    fun getManufacturer(): String = Build.MANUFACTURER

    fun getOSVersion(): String = Build.VERSION.RELEASE
}
