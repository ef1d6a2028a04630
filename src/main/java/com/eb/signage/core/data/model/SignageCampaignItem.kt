/*
 * Describes one campaign entry: its type, source URL, optional title, optional duration in seconds
 * and sort position.
 */
package com.eb.signage.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * itemType and sourceUrl have no defaults, so there is no no-argument constructor and Gson does
 * not apply the Kotlin defaults here.
 */
data class SignageCampaignItem(
    @SerializedName("itemId") val itemId: String? = null,
    @SerializedName("itemType") val itemType: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("sourceUrl") val sourceUrl: String,
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,
    @SerializedName("sortOrder") val sortOrder: Int = 0
)
