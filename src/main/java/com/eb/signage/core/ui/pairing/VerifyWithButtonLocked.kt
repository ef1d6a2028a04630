package com.eb.signage.core.ui.pairing

/** Manual "Verify registration" — disables the button while the request is in flight. */
internal suspend fun SignagePendingRegistrationActivity.verifyWithButtonLocked() {
    buttonVerify.isEnabled = false
    try {
        pollClaimOnce(userInitiated = true)
    } finally {
        // Runs on failure or cancellation too, so the button re-enables.
        buttonVerify.isEnabled = true
    }
}
