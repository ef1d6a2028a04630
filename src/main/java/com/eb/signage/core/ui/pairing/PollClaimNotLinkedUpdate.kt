package com.eb.signage.core.ui.pairing

import android.widget.Toast

import com.eb.signage.core.R

/** Shows the waiting status and, for a manual check, a "not linked" toast. */
internal class PollClaimNotLinkedUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val manual: Boolean,
) {
    operator fun invoke() {
        activity.textPollStatus.setText(R.string.signage_poll_waiting)
        // Automatic polls only reset the status text; the toast appears just when the user asked
        // for the check.
        if (manual) {
            Toast.makeText(
                activity,
                R.string.signage_verify_not_linked,
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
