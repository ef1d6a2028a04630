/*
 * Turns a failed registration response into display text by delegating to
 * ApiErrorMessage.fromResponse, which prefers the error body's message field.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageRegisterResponse
import com.eb.signage.core.util.ApiErrorMessage
import retrofit2.Response

internal fun responseMessage(response: Response<ApiResponseDto<SignageRegisterResponse>>): String =
    ApiErrorMessage.fromResponse(response)
