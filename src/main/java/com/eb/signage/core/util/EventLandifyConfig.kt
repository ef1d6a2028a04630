/*
 * Holds compile-time constants for hub endpoints, the user-agent prefix and polling intervals in
 * milliseconds.
 */
package com.eb.signage.core.util

object EventLandifyConfig {
    const val API_BASE_URL = "https://api.kiosk-hub.example/api/"

    const val PUBLIC_HUB_BASE = "https://api.kiosk-hub.example"
    const val PLAY_REGISTER_URL = "https://play.kiosk-hub.example"

    const val CLAIM_POLL_MS = 15_000L
    /**
     * This is three minutes; the disconnected variant is one minute.
     */
    const val BOOTSTRAP_POLL_MS = 3 * 60_000L
    const val BOOTSTRAP_POLL_DISCONNECTED_MS = 60_000L

    const val USER_AGENT_PREFIX = "KioskPlay-Android"
}
