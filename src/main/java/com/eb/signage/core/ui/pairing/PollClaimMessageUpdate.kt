/*
 * Shows a claim poll response's message in the activity's status text.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.R
import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageClaimStatus

internal class PollClaimMessageUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val body: ApiResponseDto<SignageClaimStatus>?,
) {
    operator fun invoke() {
        // A null body and a null message both fall back to the waiting string.
        val msg = body?.message ?: activity.getString(R.string.signage_poll_waiting)
        activity.textPollStatus.setText(msg)
    }
}
