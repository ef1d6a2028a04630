/*
 * Sends the claim status request for the given device through the shared API client and returns
 * the raw Retrofit response, so the caller checks status code and body.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageClaimStatus
import com.eb.signage.core.data.network.SignageApiClient

import retrofit2.Response

internal class PollClaimRequest(
    private val device: String,
) {
    /**
     * Being suspend, this must run inside a coroutine.
     */
    suspend operator fun invoke(): Response<ApiResponseDto<SignageClaimStatus>> =
        SignageApiClient.api.claimStatus(device)
}
