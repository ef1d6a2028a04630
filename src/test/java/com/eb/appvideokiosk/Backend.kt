package com.eb.appvideokiosk

import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/** The signage backend of the tests: one MockWebServer, reached through the signage.server setting. */
object Backend {
    /** Answers by path; a path without a route gets 404. */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            requests.add(request)
            return routes[request.requestUrl!!.encodedPath]?.invoke(request) ?: MockResponse().setResponseCode(404)
        }
    }
    private var server = start(0)

    init {
        System.setProperty("signage.server", server.url("/").toString().trimEnd('/'))
    }

    private fun start(port: Int) = MockWebServer().apply {
        dispatcher = this@Backend.dispatcher
        start(port)
    }

    /** Runs [block] while nothing listens at the server's address. */
    fun offline(block: () -> Unit) {
        val port = server.port
        server.shutdown()
        try {
            block()
        } finally {
            server = start(port)
        }
    }

    fun reset() {
        routes.clear()
        requests.clear()
    }

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    fun route(path: String, answer: (RecordedRequest) -> MockResponse) {
        routes["/api/public/signage/player/$path"] = answer
    }
}

/**
 * Runs the main looper until [condition] holds, letting network answers come back in real time;
 * with [runMainLooper] false it only waits, leaving posted work queued.
 */
fun waitUntil(timeoutMs: Long = 5000, runMainLooper: Boolean = true, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        if (runMainLooper) shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}
