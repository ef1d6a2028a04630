/*
 * Robolectric tests of SignagePendingRegistrationActivity against the MockWebServer behind
 * Backend. They serve the register-standalone and claim-status routes, and waitUntil runs the main
 * looper until the network answers show on screen. They cover successful registration and waiting,
 * registration errors, poll errors with the failure streak, linking, the copy buttons and reset.
 */
package com.eb.signage.core.ui.pairing

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.eb.appvideokiosk.Backend
import com.eb.appvideokiosk.MainActivity
import com.eb.appvideokiosk.util.SignageDeviceKind
import com.eb.appvideokiosk.waitUntil
import com.eb.signage.core.R
import com.eb.signage.core.util.PreferencesHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairingScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The codes in this body are the ones later assertions expect on screen and in preferences.
     */
    private val registered = """{"success":true,"data":{"orgName":"","deviceId":"d-1","uniqueCode":"DEV-ABC",
        "pairingCode":"482913","deviceKindLabel":"Smart TV","registered":true}}"""
    /**
     * An unlinked answer that carries an org name, which drives the named waiting label.
     */
    private val waiting = """{"success":true,"data":{"linked":false,"orgName":"Acme"}}"""

    @Before
    fun setUp() = Backend.reset()

    /**
     * claim is evaluated on each request, so a test can change the answer between polls by
     * reassigning a captured variable.
     */
    private fun open(register: MockResponse = Backend.json(registered), claim: () -> MockResponse = { Backend.json(waiting) }):
        SignagePendingRegistrationActivity {
        Backend.route("register-standalone") { register }
        Backend.route("claim-status") { claim() }
        return Robolectric.buildActivity(SignagePendingRegistrationActivity::class.java).setup().get()
    }

    private fun SignagePendingRegistrationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SignagePendingRegistrationActivity.click(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun registersShowsCodesQrAndWaitsForClaim() {
        PreferencesHelper.saveTvSiteLabel(app, "Lobby")
        val screen = open()
        // The waiting status means registration finished and at least one poll was answered.
        waitUntil { screen.text(R.id.textPollStatus) == screen.getString(R.string.signage_poll_waiting) }

        val body = JSONObject(Backend.requests.first { it.path!!.endsWith("register-standalone") }.body.readUtf8())
        assertEquals(PreferencesHelper.getOrCreateTvClientDeviceId(app), body.getString("clientDeviceId"))
        assertEquals(SignageDeviceKind.detect(app), body.getString("deviceKind"))
        assertEquals("Lobby", body.getString("siteName"))
        assertTrue(body.getString("userAgent").startsWith("KioskPlay-Android"))
        assertEquals(SignageDeviceKind.label(SignageDeviceKind.detect(app)), screen.text(R.id.textDeviceKind))
        assertEquals("DEV-ABC", screen.text(R.id.textDeviceRef))
        assertEquals("482913", screen.text(R.id.textPairingCode))
        assertEquals("DEV-ABC", PreferencesHelper.getUniqueCode(app))
        assertEquals("482913", PreferencesHelper.getSignagePairingCode(app))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textRegisterWarning).visibility)
        // The poll carries the unique code returned by registration, which works only because
        // registration saves the code before polling starts.
        assertTrue(Backend.requests.any { it.path!!.endsWith("claim-status?device=DEV-ABC") })
        assertEquals(screen.getString(R.string.signage_poll_waiting_named, "Acme"), screen.text(R.id.textStatusLabel))
        assertNotNull(screen.imageQr.drawable)

        // A manual check on an unlinked device gives a toast. Afterwards the button must be
        // enabled again and the progress indicator hidden.
        screen.click(R.id.buttonVerify)
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.signage_verify_not_linked) }
        assertTrue(screen.buttonVerify.isEnabled)
        assertEquals(View.GONE, screen.pollProgress.visibility)
    }

    @Test
    fun registrationErrorsShowTheirWarnings() {
        // A 401 with a message must give a readable hint followed by the server message in
        // parentheses.
        val refused = open(Backend.json("""{"success":false,"message":"Clave de kiosko incorrecta"}""", 401))
        waitUntil { refused.text(R.id.textRegisterWarning).contains("Revise la clave de kiosko") }
        assertTrue(refused.text(R.id.textRegisterWarning).contains("(Clave de kiosko incorrecta)"))

        // A 200 with success false shows the server message unchanged. Without a message it falls
        // back to the generic register-failed string.
        val failed = open(Backend.json("""{"success":false,"message":"Cupo agotado"}"""))
        waitUntil { failed.text(R.id.textRegisterWarning) == "Cupo agotado" }
        val empty = open(Backend.json("""{"success":false}"""))
        waitUntil { empty.text(R.id.textRegisterWarning) == empty.getString(R.string.signage_register_failed) }

        // While the server is shut down, the connect exception's text follows the readable
        // no-connection sentence.
        Backend.offline {
            val offline = open()
            waitUntil { offline.text(R.id.textRegisterWarning).startsWith("No hay conexión con el servidor. (Failed to connect") }
        }
    }

    @Test
    fun pollErrorsShowCodeOrStreakThenLinkedOpensPlayer() {
        var claim = Backend.json("", 503)
        val screen = open { claim }
        // An HTTP error on the first poll shows its status code and makes the streak 1.
        waitUntil { screen.text(R.id.textPollStatus) == screen.getString(R.string.tv_pending_poll_http, 503) }

        // A dropped connection throws, so the streak becomes 2 and appears in the error text.
        claim = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        screen.click(R.id.buttonVerify)
        waitUntil { screen.text(R.id.textPollStatus).startsWith("Error al comprobar (2): ") }

        // A 2xx response resets the streak, and its body message is shown unchanged.
        claim = Backend.json("""{"success":false,"message":"Dispositivo desconocido"}""")
        screen.click(R.id.buttonVerify)
        waitUntil { screen.text(R.id.textPollStatus) == "Dispositivo desconocido" }

        // The org and device query parameters of the player URL become the stored session. The
        // screen must then finish and start MainActivity with CLEAR_TASK.
        claim = Backend.json("""{"success":true,"data":{"linked":true,"orgName":"Acme",
            "playerUrl":"https://play.example/p?org=tok-9&device=DEV-9"}}""")
        screen.click(R.id.buttonVerify)
        waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.signage_poll_linked, "Acme"), screen.text(R.id.textPollStatus))
        assertTrue(PreferencesHelper.isSignageLinked(app))
        assertEquals("tok-9", PreferencesHelper.getSignageOrgToken(app))
        assertEquals("DEV-9", PreferencesHelper.getUniqueCode(app))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun copyButtonsFillClipboardAndResetClearsSession() {
        val screen = open()
        // Waiting for the pairing code makes sure registration has filled both copied fields.
        waitUntil { screen.text(R.id.textPairingCode) == "482913" }
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        screen.click(R.id.buttonCopyDevice)
        assertEquals("DEV-ABC", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(screen.getString(R.string.signage_copy_device_ok), ShadowToast.getTextOfLatestToast())
        screen.click(R.id.buttonCopyPairing)
        assertEquals("482913", clipboard.primaryClip!!.getItemAt(0).text)

        // Reset must clear the unique code and the pairing code and reopen the pairing screen.
        screen.click(R.id.buttonResetDevice)
        assertNull(PreferencesHelper.getUniqueCode(app))
        assertNull(PreferencesHelper.getSignagePairingCode(app))
        assertEquals(SignagePendingRegistrationActivity::class.java.name,
            shadowOf(app).nextStartedActivity.component!!.className)
    }
}
