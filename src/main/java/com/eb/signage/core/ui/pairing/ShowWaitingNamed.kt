/*
 * Puts the organization name into the waiting message on the status label.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.R

internal fun SignagePendingRegistrationActivity.showWaitingNamed(org: String) {
    textStatusLabel.text = getString(R.string.signage_poll_waiting_named, org)
}
