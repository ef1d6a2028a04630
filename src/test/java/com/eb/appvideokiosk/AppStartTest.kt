/*
 * Robolectric tests of how the host app starts. They check that the application configures
 * SignageCore and that MainActivity sends the user to pairing or to the player depending on the
 * stored session. They also check that launch extras and deep-link query parameters are normalized
 * into preferences, and that the keep-alive service starts with a linked launch and stops on
 * reset. Backend.reset before each test clears the routes and recorded requests left by earlier
 * tests.
 */
package com.eb.appvideokiosk

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.eb.appvideokiosk.util.SignageDeviceKind
import com.eb.signage.core.R as CoreR
import com.eb.signage.core.SignageCore
import com.eb.signage.core.service.KeepScreenOnService
import com.eb.signage.core.ui.pairing.SignagePendingRegistrationActivity
import com.eb.signage.core.ui.signage.SignagePlayerFragment
import com.eb.signage.core.util.PreferencesHelper
import com.eb.signage.core.util.SignageSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The padded org value checks that launch parameters are trimmed. Launching with these two
     * extras makes the device linked.
     */
    private val linked = Intent().putExtra("org", " org-1 ").putExtra("device", "DEV-1")

    @Before
    fun setUp() = Backend.reset()

    /**
     * setup() drives the activity through create, start, resume and visible before the test
     * inspects it.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Idling the main looper first commits pending fragment transactions; without it the lookup
     * can miss the player.
     */
    private fun player(activity: MainActivity): Any? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_browse_fragment)
    }

    /**
     * Each call consumes one queued start, so a second call returns the next start, or null when
     * none are left.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun applicationConfiguresSignageCore() {
        assertTrue(app is KioskApplication)
        assertEquals(MainActivity::class.java, SignageCore.playerActivityClass)
        assertSame(SignageDeviceKind, SignageCore.deviceKindProvider)
        assertEquals(R.layout.activity_kiosk_registration, SignageCore.registrationLayoutRes)
        assertEquals(R.layout.fragment_kiosk_player, SignageCore.playerLayoutRes)
        assertEquals(R.mipmap.ic_launcher, SignageCore.notificationIconRes)
    }

    @Test
    fun unlinkedLaunchOpensPairingAndFinishes() {
        // With no stored session, MainActivity finishes itself and starts the pairing screen.
        val activity = launch(Intent()).get()
        assertTrue(activity.isFinishing)
        assertEquals(SignagePendingRegistrationActivity::class.java.name, nextStarted())
    }

    @Test
    fun linkedLaunchShowsPlayerKeptOnAndImmersive() {
        val activity = launch(linked).get()
        assertTrue(player(activity) is SignagePlayerFragment)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // The immersive flags are expected only after focus is gained, so focus is delivered
        // before the check.
        activity.onWindowFocusChanged(true)
        @Suppress("DEPRECATION")
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
    }

    @Test
    fun launchParametersAreStoredAndNewIntentSwapsPlayerWhileLinked() {
        // The site " Lobby " must be stored trimmed, and mupi=yes must become the forced kind
        // "mupi".
        val controller = launch(Intent(linked).putExtra("site", " Lobby ").putExtra("mupi", "yes"))
        assertEquals("org-1", PreferencesHelper.getSignageOrgToken(app))
        assertEquals("DEV-1", PreferencesHelper.getUniqueCode(app))
        assertEquals("Lobby", PreferencesHelper.getTvSiteLabel(app))
        assertEquals("mupi", PreferencesHelper.getForcedDeviceKind(app))
        val first = player(controller.get())

        // A deep link while linked replaces the session and lowercases deviceKind (TV_BOX becomes
        // tv_box). It is also expected to put in a new player fragment.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kiosk://open?org=org-2&device=DEV-2&deviceKind=TV_BOX")))
        assertEquals("org-2", PreferencesHelper.getSignageOrgToken(app))
        assertEquals("DEV-2", PreferencesHelper.getUniqueCode(app))
        assertEquals("tv_box", PreferencesHelper.getForcedDeviceKind(app))
        val second = player(controller.get())
        assertNotSame(first, second)

        // Once the session is cleared, a totem=true intent is expected to leave the forced kind at
        // mupi and keep the same fragment.
        PreferencesHelper.clearSignageSession(app)
        controller.newIntent(Intent().putExtra("totem", "true"))
        assertEquals("mupi", PreferencesHelper.getForcedDeviceKind(app))
        assertSame(second, player(controller.get()))
    }

    @Test
    fun resetByExtraOrUriClearsSessionAndOpensPairing() {
        PreferencesHelper.applySignageSession(app, "org-1", "DEV-1")
        // Reset can come as a boolean extra or, further down, as the URI value Yes. Both must
        // clear the session and open pairing.
        launch(Intent().putExtra("reset", true))
        assertFalse(PreferencesHelper.isSignageLinked(app))
        assertEquals(SignagePendingRegistrationActivity::class.java.name, nextStarted())

        val controller = launch(linked)
        // Starts queued by the linked launch are dropped, so nextStarted sees only the start that
        // comes from the reset.
        shadowOf(app).clearNextStartedActivities()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kiosk://open?reset=Yes")))
        assertFalse(PreferencesHelper.isSignageLinked(app))
        assertEquals(SignagePendingRegistrationActivity::class.java.name, nextStarted())
    }

    @Test
    fun keepAliveServiceRunsInForegroundUntilReset() {
        val activity = launch(linked).get()
        // A linked launch is expected both to start the keep-alive service and to acquire a wake
        // lock that is still held.
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepScreenOnService::class.java.name, started.component!!.className)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        // Runs one start command (flags 0, startId 1) on the captured intent, so startForeground
        // posts the notification that is checked below.
        val service = Robolectric.buildService(KeepScreenOnService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(CoreR.string.keep_alive_notification_title),
            notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(CoreR.string.keep_alive_notification_text),
            notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        SignageSessionManager.resetAndOpenRegistration(activity)
        // Resetting the session must stop the same service class.
        assertEquals(KeepScreenOnService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
