/*
 * Runs standalone registration once, guarded by the activity's autoRegisterStarted flag, then
 * polls the claim status until the given scope is cancelled.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.util.EventLandifyConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun SignagePendingRegistrationActivity.autoPollLoop(scope: CoroutineScope) {
    if (!autoRegisterStarted) {
        autoRegisterStarted = true
        runStandaloneRegister()
    }
    // The first check happens without waiting for a delay.
    pollClaimOnce()
    // Keep polling every 15 seconds while the scope is alive.
    while (scope.isActive) {
        delay(EventLandifyConfig.CLAIM_POLL_MS)
        pollClaimOnce()
    }
}
