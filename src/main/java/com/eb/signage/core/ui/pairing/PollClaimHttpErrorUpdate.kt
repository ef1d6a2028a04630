/*
 * Shows a poll HTTP error in the activity's status text, formatted with the response's status
 * code, such as 503.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.R
import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageClaimStatus

import retrofit2.Response

internal class PollClaimHttpErrorUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val response: Response<ApiResponseDto<SignageClaimStatus>>,
) {
    operator fun invoke() {
        // Only the status code is used; the response body is not read here.
        activity.textPollStatus.setText(
            activity.getString(R.string.tv_pending_poll_http, response.code()),
        )
    }
}
