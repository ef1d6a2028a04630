/*
 * Ties each Activity's window flag to its own partial wake lock, held in a concurrent map, and
 * starts or stops the keep-alive service. keepScreenOn and clearKeepScreenOn should be paired for
 * the same Activity, because the map keeps the Activity and its lock until it is cleared. The
 * Fragment overloads forward to the host activity and do nothing when the fragment is detached.
 */
package com.eb.signage.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.eb.signage.core.service.KeepScreenOnService

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the device screen on while player UI is active.
 * Activity flags stop dimming while the app is visible; [KeepScreenOnService] and a partial
 * wake lock keep the device running in the background.
 */
object ScreenAwakeHelper {
    private val wakeLocks = ConcurrentHashMap<Activity, PowerManager.WakeLock>()

    fun keepScreenOn(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // compute makes the check and the creation a single step, so repeated calls reuse the held
        // lock instead of acquiring another one.
        wakeLocks.compute(activity) { _, existing ->
            if (existing != null) existing
            else pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "SignagePlayer:ScreenAwake",
            ).apply {
                // Without reference counting, the single release in clearKeepScreenOn frees the
                // lock however many times keepScreenOn ran.
                setReferenceCounted(false)
                acquire(TEN_HOURS_MS)
            }
        }
        startKeepAlive(activity)
    }

    fun clearKeepScreenOn(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The release is skipped when the lock is no longer held, for example after the 10-hour
        // timeout has run out.
        wakeLocks.remove(activity)?.takeIf { it.isHeld }?.release()
        stopKeepAlive(activity)
    }

    fun keepScreenOn(fragment: Fragment) {
        fragment.activity?.let { keepScreenOn(it) }
    }

    fun clearKeepScreenOn(fragment: Fragment) {
        fragment.activity?.let { clearKeepScreenOn(it) }
    }

    fun startKeepAlive(context: Context) {
        val intent = Intent(context, KeepScreenOnService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, a service started this way must call startForeground promptly.
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun stopKeepAlive(context: Context) {
        context.stopService(Intent(context, KeepScreenOnService::class.java))
    }

    /**
     * 10 hours equals 36,000,000 ms.
     */
    private const val TEN_HOURS_MS = 10L * 60 * 60 * 1000
}
