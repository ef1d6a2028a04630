/*
 * Shows the linked status, with an empty label when orgName is null, then calls
 * openPlayerClearingBackStack.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.R
import com.eb.signage.core.data.model.SignageClaimStatus

internal fun SignagePendingRegistrationActivity.showLinked(data: SignageClaimStatus) {
    val label = data.orgName ?: ""
    textPollStatus.text = getString(R.string.signage_poll_linked, label)
    openPlayerClearingBackStack()
}
