/*
 * This is the body of the register-standalone POST, which Gson writes under the annotated keys.
 * Only clientDeviceId must be given, and Gson's default settings leave the null fields out.
 */
package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

data class SignageStandaloneRegisterRequest(
    @SerializedName("clientDeviceId") val clientDeviceId: String,
    @SerializedName("deviceKind")     val deviceKind: String?  = null,
    @SerializedName("displayHint")    val displayHint: String? = null,
    @SerializedName("siteName")       val siteName: String?    = null,
    @SerializedName("userAgent")      val userAgent: String?   = null
)
