package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys fix the JSON names, so renaming a property keeps the wire format.
 * Defaults to active with no items; every parameter has a default, so Gson builds through the
 * no-argument constructor and a field missing from the JSON keeps its default.
 */
data class SignageCampaign(
    @SerializedName("campaignId") val campaignId: String = "",
    @SerializedName("eventId") val eventId: String? = null,
    @SerializedName("eventTitle") val eventTitle: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("phase") val phase: String? = null,
    @SerializedName("isActive") val isActive: Boolean = true,
    @SerializedName("startAt") val startAt: String? = null,
    @SerializedName("endAt") val endAt: String? = null,
    @SerializedName("items") val items: List<SignageCampaignItem> = emptyList()
)
