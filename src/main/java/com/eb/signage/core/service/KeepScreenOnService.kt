/*
 * Keeps the app running as a foreground service that shows one ongoing, low-importance
 * notification. Each start command builds that notification again and re-posts it. START_STICKY
 * asks the system to recreate the service if it is killed.
 */
package com.eb.signage.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.eb.signage.core.R
import com.eb.signage.core.SignageCore

/**
 * Foreground keep-alive for the player; ScreenAwakeHelper starts it and it runs until stopService.
 */
class KeepScreenOnService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForegroundService expects startForeground promptly after every start.
        startForeground(NOTIFICATION_ID, buildNotification())
        // The intent is never read, so the null intent the system passes when it recreates a
        // sticky service needs no special handling.
        return START_STICKY
    }

    /**
     * Binding is not supported, so the service can only be started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The suppression covers the channel-less Builder constructor, which is used only below API
     * 26.
     */
    @Suppress("DEPRECATION")
    private fun buildNotification(): Notification {
        // From API 26 a notification must name a channel. The channel is created on every start,
        // but it always uses the same ID.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.keep_alive_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply { description = getString(R.string.keep_alive_channel_desc) }
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            Notification.Builder(this, CHANNEL_ID)
        } else {
            Notification.Builder(this)
        }
        return builder
            .setContentTitle(getString(R.string.keep_alive_notification_title))
            .setContentText(getString(R.string.keep_alive_notification_text))
            .setSmallIcon(SignageCore.notificationIconRes)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "signage_keep_alive"
        /**
         * The fixed ID makes each startForeground call replace the same notification instead of
         * adding another one.
         */
        private const val NOTIFICATION_ID = 1001
    }
}
