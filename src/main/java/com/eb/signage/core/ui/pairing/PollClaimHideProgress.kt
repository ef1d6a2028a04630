/*
 * Hides the activity's poll progress view; GONE also frees its layout space.
 */
package com.eb.signage.core.ui.pairing

import android.view.View

internal class PollClaimHideProgress(
    private val activity: SignagePendingRegistrationActivity,
) {
    operator fun invoke() {
        activity.pollProgress.visibility = View.GONE
    }
}
