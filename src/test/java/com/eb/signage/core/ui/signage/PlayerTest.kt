/*
 * Tests the signage player screen of MainActivity under Robolectric against a scripted backend,
 * checking what the screen shows for each bootstrap answer and realtime push. Each test first
 * registers a list of answers for the bootstrap route and then builds the activity. Time is moved
 * by idling the main looper's clock, so rotation, retry backoff and refresh intervals are pinned
 * to a tenth of a second, while waitUntil polls for results that depend on network work. The
 * realtime test also serves a hub negotiate route and a WebSocket that records acknowledgements.
 */
package com.eb.signage.core.ui.signage

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.eb.appvideokiosk.Backend
import com.eb.appvideokiosk.MainActivity
import com.eb.appvideokiosk.waitUntil
import com.eb.signage.core.R
import com.eb.signage.core.ui.pairing.SignagePendingRegistrationActivity
import com.eb.signage.core.util.PreferencesHelper
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity is built with org and device extras but only set up inside start, so every test
     * must call start before it touches controller or player.
     */
    private val controller = Robolectric.buildActivity(
        MainActivity::class.java, Intent().putExtra("org", "org-1").putExtra("device", "DEV-1"))
    private lateinit var player: MainActivity

    /**
     * Backend is a shared object, so each test begins from its reset state before registering its
     * own routes.
     */
    @Before
    fun setUp() = Backend.reset()

    private fun start(vararg answers: () -> MockResponse) {
        var calls = 0
        // calls++ reads before incrementing, so with three answers requests 0, 1 and 2 get answers
        // 0, 1 and 2, and request 3 onward gets answers[min(3, 2)], the last answer, repeated for
        // every later bootstrap.
        Backend.route("bootstrap") { answers[minOf(calls++, answers.size - 1)]() }
        player = controller.setup().get()
    }

    /**
     * The campaign text goes into the JSON unquoted, so the default "null" makes activeCampaign a
     * JSON null rather than a string.
     */
    private fun bootstrap(campaign: String = "null", code: String = "DEV-1") = Backend.json(
        """{"success":true,"data":{"orgId":"o-1","orgName":"Acme","deviceId":"d-1","deviceCode":"$code",
        "signalRHubUrl":"","activeCampaign":$campaign}}""")

    private fun failure(message: String) = Backend.json("""{"success":false,"message":"$message"}""")

    /**
     * joinToString uses ", " by default, which keeps the items array valid JSON.
     */
    private fun campaign(id: String, vararg items: String) = """{"campaignId":"$id","name":"$id","items":[${items.joinToString()}]}"""

    /**
     * extra is appended raw after sortOrder, so it must start with a comma, as in
     * ,"durationSeconds":3; each item's source is /media/<sortOrder> on the server named by the
     * signage.server property.
     */
    private fun item(type: String, order: Int, extra: String = "") =
        """{"itemType":"$type","sourceUrl":"${System.getProperty("signage.server")}/media/$order","sortOrder":$order$extra}"""

    private fun text(id: Int) = player.findViewById<TextView>(id).text.toString()

    private fun visible(id: Int) = player.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Returns null when the media container has no child, which the tests use to mean nothing is
     * playing.
     */
    private fun shown(): View? = player.findViewById<FrameLayout>(R.id.signageMediaContainer).getChildAt(0)

    /**
     * Matching on "/bootstrap?" counts only bootstrap requests that carry a query string.
     */
    private fun bootstraps() = Backend.requests.count { it.path!!.contains("/bootstrap?") }

    /**
     * 4.9 seconds becomes 4900 ms; idleFor moves the paused looper's clock by that much and runs
     * every task that falls due.
     */
    private fun advance(seconds: Double) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    private fun assertPairingOpened() {
        assertFalse(PreferencesHelper.isSignageLinked(app))
        assertEquals(SignagePendingRegistrationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyCampaignShowsWaitingScreenAndItsResetOpensPairing() {
        start({ bootstrap(code = "ABCDEFGHIJKLMNOPQRST") })
        waitUntil { visible(R.id.signageWaitingScroll) }
        val url = Backend.requests.first { it.path!!.contains("/bootstrap?") }.requestUrl!!
        assertEquals("org-1", url.queryParameter("org"))
        assertEquals("DEV-1", url.queryParameter("device"))
        assertEquals("Acme", text(R.id.signageWaitingOrgName))
        // The 20-character code is shown as its first 8 characters, an ellipsis and its last 6:
        // ABCDEFGH…OPQRST.
        assertEquals("ABCDEFGH…OPQRST", text(R.id.signageWaitingDeviceCode))
        // Formatting the last-sync string with an empty argument gives its fixed text, so only
        // that part is checked, not the time.
        assertTrue(text(R.id.signageConnectionStatus).contains(player.getString(R.string.signage_last_sync, "")))

        player.findViewById<View>(R.id.buttonResetFromWaiting).performClick()
        assertPairingOpened()
    }

    @Test
    fun itemsPlayInSortOrderByTypeAndImagesRotateAfterTheirDuration() {
        // Sort orders put pdf first, image second and audio third; a pdf alone shows nothing in a
        // later test, so the image is the first view seen.
        start({ bootstrap(campaign("c-1", item("audio", 2), item("image", 1, ""","durationSeconds":3"""), item("pdf", 0))) })
        waitUntil { shown() is ImageView }
        // The swap to audio is pinned between 4.9 s and 5.1 s of looper time after the image is
        // seen.
        advance(4.9)
        assertTrue(shown() is ImageView)
        advance(0.2)
        // The audio item has no title, and its title view shows Acme, the org name from bootstrap.
        assertEquals("Acme", (shown()!!.findViewById<TextView>(R.id.signageAudioTitle)).text)
    }

    @Test
    fun failedMediaIsSkippedAndACampaignWithNothingPlayableShowsNothing() {
        // The second answer serves the second and every later poll, so the third bootstrap also
        // brings the pdf-only campaign.
        start({ bootstrap(campaign("c-1", item("video", 0), item("image", 1))) }, { bootstrap(campaign("c-2", item("pdf", 0))) })
        // The video's source answers 404: the image follows.
        waitUntil { advance(0.3).let { shown() is ImageView } }
        // Nothing is shown, and polling goes on.
        waitUntil { advance(1.0).let { bootstraps() == 3 && shown() == null } }
    }

    @Test
    fun pausedPlayerNeitherRotatesNorBuildsMediaUntilResumed() {
        start({ bootstrap(campaign("c-1", item("image", 0, ""","durationSeconds":5"""), item("audio", 1))) },
            { bootstrap(campaign("c-2", item("audio", 0, ""","title":"Pista C""""))) })
        fun title() = shown()?.findViewById<TextView>(R.id.signageAudioTitle)?.text
        waitUntil { shown() is ImageView }
        // Pausing for 6 s, longer than the image's 5 s, must not rotate, and resuming must not
        // rotate at once either; only 5 s after resume does audio appear.
        controller.pause()
        advance(6.0)
        assertTrue(shown() is ImageView)
        controller.resume()
        assertTrue(shown() is ImageView)
        advance(5.0)
        assertEquals("Acme", title())

        // A campaign that the refresh brings while paused is built on resume.
        controller.pause()
        val paused = shown()
        // The second bootstrap brings c-2 while the player is paused.
        waitUntil { advance(1.0).let { bootstraps() == 2 } }
        // Real time lets the off-main response handling post its work, and idle runs it; the same
        // view object must still be shown.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(paused, shown())
        controller.resume()
        waitUntil { title() == "Pista C" }
    }

    @Test
    fun missingOrgOrDeviceShowsMessageWithoutRetry() {
        start({ bootstrap() })
        waitUntil { visible(R.id.signageWaitingScroll) }
        // Clearing the org token before swapping in a new fragment makes that fragment start
        // without an org, and the request count staying at 1 proves it sent nothing.
        PreferencesHelper.saveSignageOrgToken(player, null)
        player.supportFragmentManager.beginTransaction()
            .replace(com.eb.appvideokiosk.R.id.main_browse_fragment, SignagePlayerFragment()).commitNow()
        assertEquals(player.getString(R.string.signage_error_missing_params), text(R.id.signageError))
        assertFalse(visible(R.id.buttonRetryBootstrap))
        assertEquals(1, bootstraps())
    }

    @Test
    fun failedBootstrapShowsErrorAndRetriesWithBackoff() {
        // A server message, then a dropped connection, then a success that repeats for every later
        // request.
        start({ failure("Mantenimiento programado") }, { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) },
            { bootstrap() })
        waitUntil { text(R.id.signageError) == "Mantenimiento programado" }
        assertTrue(visible(R.id.buttonRetryBootstrap))

        player.findViewById<View>(R.id.buttonRetryBootstrap).performClick()
        waitUntil { text(R.id.signageError) == player.getString(R.string.signage_error_network) }
        val before = bootstraps()
        // After the network failure the next request comes at 15 s: none at 14.9 s, one at 15.0 s.
        advance(14.9)
        assertEquals(before, bootstraps())
        advance(0.1)
        waitUntil { visible(R.id.signageWaitingScroll) }
        assertFalse(visible(R.id.signageErrorPanel))
    }

    @Test
    fun unauthorizedBootstrapResetsSessionAfterTheMessage() {
        // Unlike the message above, this one gets no retry button; the device stays linked until
        // 1.5 s later, when pairing opens.
        start({ failure("Dispositivo no encontrado") })
        waitUntil { text(R.id.signageError) == "Dispositivo no encontrado" }
        assertFalse(visible(R.id.buttonRetryBootstrap))
        assertTrue(PreferencesHelper.isSignageLinked(app))
        advance(1.5)
        assertPairingOpened()
    }

    @Test
    fun refreshEveryMinuteWithoutRealtimeKeepsAnUnchangedCampaignPlaying() {
        val same = campaign("c-1", item("image", 0, ""","durationSeconds":600"""))
        // Two identical campaigns, then a refusal on the third poll and every later one.
        start({ bootstrap(same) }, { bootstrap(same) }, { failure("Dispositivo no autorizado") })
        val fallback = player.getString(R.string.signage_connection_fallback)
        waitUntil { text(R.id.signageConnectionStatus).startsWith(fallback) }
        val image = shown()
        // Polls come every 60 s: one request at 59.9 s, the second at 60.0 s.
        advance(59.9)
        assertEquals(1, bootstraps())
        advance(0.1)
        waitUntil { bootstraps() == 2 }

        waitUntil { advance(1.0).let { shadowOf(app).peekNextStartedActivity() != null } }
        assertPairingOpened()
        // The second bootstrap repeated the same campaign, so the image view is the same object
        // even after pairing opens.
        assertSame(image, shown())
    }

    @Test
    fun realtimeCampaignUpdatesAreAppliedAndAcknowledgedUntilTeardown() {
        // The WebSocket listener adds from a server thread while the test reads, hence a
        // copy-on-write list.
        val acks = CopyOnWriteArrayList<String>()
        var hub: WebSocket? = null
        fun negotiations() = Backend.requests.count { it.path!!.startsWith("/hubs/device/negotiate?code=DEV-1") }
        fun live() = hub != null && text(R.id.signageConnectionStatus).startsWith(player.getString(R.string.signage_connection_live))
        // The headers delay makes negotiation slow, which the reconnect check below relies on.
        fun openHub(negotiateDelayMs: Long) = Backend.routes.put("/hubs/device/negotiate") {
            Backend.json("""{"connectionId":"c","connectionToken":"t","negotiateVersion":1,
                "availableTransports":[{"transport":"WebSockets","transferFormats":["Text"]}]}""")
                .setHeadersDelay(negotiateDelayMs, TimeUnit.MILLISECONDS)
        }
        // Messages are split on the record separator; a handshake carrying protocol is answered
        // with {} and marks the hub open, and each ConsumeEvent call records its first argument,
        // the signal id.
        Backend.routes["/hubs/device"] = {
            MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

                override fun onMessage(webSocket: WebSocket, text: String) {
                    for (message in text.split('\u001e').filter { it.isNotEmpty() }.map(::JSONObject)) {
                        if (message.has("protocol")) webSocket.send("{}\u001e").also { hub = webSocket }
                        if (message.optString("target") == "ConsumeEvent") acks.add(message.getJSONArray("arguments").getString(0))
                    }
                }
            })
        }
        // The event goes in as a JSON string inside arguments; a String payload is itself stored
        // as a string, a JSONObject as an object, and both forms are pushed below.
        fun push(signalId: String, payload: Any) {
            val event = JSONObject().put("type", "SIGNAGE_CAMPAIGN_UPDATED").put("signalid", signalId).put("payload", payload)
            hub!!.send("""{"type":1,"target":"DEVICE_EVENT","arguments":${JSONArray().put(event.toString())}}""" + "\u001e")
        }
        // The hub is down at first: the first connect and the retry after it fail, and retries go on.
        start({ bootstrap(campaign("c-1", item("image", 0))) })
        // Until openHub registers the negotiate route, connects fail; at least three attempts show
        // that retrying goes on.
        waitUntil { advance(1.0).let { negotiations() >= 3 } }
        openHub(0)
        waitUntil { advance(1.0).let { live() } }

        push("sig-1", campaign("c-2", item("video", 0)))
        waitUntil { shown() is PlayerView && "sig-1" in acks }
        push("sig-2", JSONObject(campaign("c-3", item("audio", 0, ""","title":"Pista C""""))))
        waitUntil { shown()?.findViewById<TextView>(R.id.signageAudioTitle)?.text == "Pista C" && "sig-2" in acks }
        val overlay = shown()
        // Same campaign id and items: it is acknowledged, but the shown view stays the same
        // object.
        push("sig-3", campaign("c-3", item("audio", 0, ""","title":"Pista C"""")))
        waitUntil { "sig-3" in acks }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(overlay, shown())
        // A campaign with no items falls back to the waiting screen.
        push("sig-5", """{"campaignId":"c-3","name":"c-3"}""")
        waitUntil { visible(R.id.signageWaitingScroll) && "sig-5" in acks }

        // Reconnects now wait 1.5 s for negotiation; closing with code 1000 makes the status fall
        // back first.
        openHub(1500)
        hub!!.close(1000, null)
        waitUntil { text(R.id.signageConnectionStatus).startsWith(player.getString(R.string.signage_connection_fallback)) }
        hub = null
        val reconnecting = System.nanoTime()
        advance(5.0)
        // The slow reconnect does not hold the main thread.
        assertTrue(System.nanoTime() - reconnecting < TimeUnit.MILLISECONDS.toNanos(1000))
        waitUntil { live() }

        // A push already posted to the main thread when the player is torn down is dropped.
        push("sig-4", campaign("c-4", item("image", 0)))
        // The wait is told not to run the main looper, so the ack comes back while the event's
        // work may still be queued; the idle after destroy runs that work, and the test passes
        // only if nothing throws.
        waitUntil(runMainLooper = false) { "sig-4" in acks }
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
