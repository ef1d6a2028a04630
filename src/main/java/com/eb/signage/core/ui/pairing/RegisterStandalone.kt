/*
 * Sends a standalone registration request through SignageApiClient.api and returns the raw
 * Retrofit response, leaving status and body checks to the caller.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageRegisterResponse
import com.eb.signage.core.data.model.SignageStandaloneRegisterRequest
import com.eb.signage.core.data.network.SignageApiClient
import retrofit2.Response

internal suspend fun registerStandalone(
    request: SignageStandaloneRegisterRequest,
): Response<ApiResponseDto<SignageRegisterResponse>> =
    SignageApiClient.api.registerStandalone(request)
