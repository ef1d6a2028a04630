/*
 * Startup data for a player: organisation and device identity, the SignalR hub URL and an optional
 * active campaign.
 */
package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only activeCampaign is optional; the other five are non-null strings without defaults.
 */
data class SignagePlayerBootstrap(
    @SerializedName("orgId") val orgId: String,
    @SerializedName("orgName") val orgName: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceCode") val deviceCode: String,
    @SerializedName("signalRHubUrl") val signalRHubUrl: String,
    @SerializedName("activeCampaign") val activeCampaign: SignageCampaign? = null
)
