/*
 * Formats the activity's current poll failure streak and the exception message, or an empty string
 * when it is null, into the poll error text shown as the status.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.R

internal class PollClaimExceptionUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val e: Exception,
) {
    operator fun invoke() {
        activity.textPollStatus.setText(
            activity.getString(
                R.string.tv_pending_poll_error,
                activity.pollFailStreak,
                e.message ?: "",
            ),
        )
    }
}
