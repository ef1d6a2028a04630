/*
 * Gson fills these fields from the data of the register-standalone reply. When the JSON omits
 * them, pairingCode reads as null and registered reads as false.
 */
package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

data class SignageRegisterResponse(
    @SerializedName("orgName")        val orgName: String,
    @SerializedName("deviceId")       val deviceId: String,
    @SerializedName("uniqueCode")     val uniqueCode: String,
    @SerializedName("pairingCode")    val pairingCode: String? = null,
    @SerializedName("deviceKindLabel") val deviceKindLabel: String,
    @SerializedName("registered")     val registered: Boolean = false
)
