/*
 * Carries a link flag plus an optional organisation name, player URL and device label.
 */
package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an empty JSON object reads as unlinked.
 */
data class SignageClaimStatus(
    @SerializedName("linked") val linked: Boolean = false,
    @SerializedName("orgName") val orgName: String? = null,
    @SerializedName("playerUrl") val playerUrl: String? = null,
    @SerializedName("deviceKindLabel") val deviceKindLabel: String? = null
)
