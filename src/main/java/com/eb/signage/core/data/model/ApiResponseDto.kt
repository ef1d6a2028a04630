/*
 * Wraps a payload of type T with a success flag and optional message.
 */
package com.eb.signage.core.data.model

data class ApiResponseDto<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null
)
