/*
 * Shows registration failures on the pending-registration screen, rewriting the text through
 * humanizeRegisterWarning before making the warning view visible.
 */
package com.eb.signage.core.ui.pairing

import android.view.View
import com.eb.signage.core.util.ApiErrorMessage

internal fun SignagePendingRegistrationActivity.showRegisterWarning(msg: String) {
    textRegisterWarning.text = ApiErrorMessage.humanizeRegisterWarning(msg)
    textRegisterWarning.visibility = View.VISIBLE
}

internal fun SignagePendingRegistrationActivity.showRegisterWarning(e: Exception) {
    // A null exception message becomes empty, which falls through to the generic QR fallback
    // notice.
    textRegisterWarning.text = ApiErrorMessage.humanizeRegisterWarning(e.message ?: "")
    textRegisterWarning.visibility = View.VISIBLE
}
