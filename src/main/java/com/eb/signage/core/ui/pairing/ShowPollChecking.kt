/*
 * Sets the poll status text to the checking message and shows the progress indicator.
 */
package com.eb.signage.core.ui.pairing

import android.view.View
import com.eb.signage.core.R

internal fun SignagePendingRegistrationActivity.showPollChecking() {
    textPollStatus.setText(R.string.signage_poll_checking)
    pollProgress.visibility = View.VISIBLE
}
