package com.eb.appvideokiosk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The start: runs the app in Robolectric, its host. It launches MainActivity as the launcher icon
 * does, with the extras of -Dkiosk.extras=key=value,... and the data URI of -Dkiosk.uri, lets the
 * main looper run in real time for -Dkiosk.seconds and prints the activity that shows and its
 * visible texts whenever they change. Activities that the app starts are started the same way.
 * Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
class KioskStart {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        System.getProperty("kiosk.uri")?.takeIf { it.isNotBlank() }?.let { launch.data = Uri.parse(it) }
        System.getProperty("kiosk.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            if (value == "true" || value == "false") launch.putExtra(key, value.toBoolean()) else launch.putExtra(key, value)
        }
        val running = mutableListOf<ActivityController<out Activity>>(start(launch))
        val started = System.currentTimeMillis()
        val end = started + 1000 * (System.getProperty("kiosk.seconds") ?: "30").toLong()
        var last = ""
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedActivity?.let { next ->
                if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) running.onEach { it.pause().stop().destroy() }.clear()
                running.lastOrNull()?.takeUnless { it.get().isFinishing }?.pause()?.stop()
                running.add(start(next))
            }
            running.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }
            running.removeAll { it.get().isDestroyed }
            val top = running.lastOrNull()?.get() ?: break
            val screen = "${top.javaClass.simpleName}\n" + texts(top.window.decorView).joinToString("") { "    $it\n" } +
                (ShadowToast.getTextOfLatestToast()?.let { "    toast: $it\n" } ?: "")
            if (screen != last) {
                println("[%6.1f s] %s".format((System.currentTimeMillis() - started) / 1000.0, screen))
                last = screen
            }
        }
        running.forEach { it.pause().stop().destroy() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
