/*
 * Shows a failed standalone registration warning on the activity, using the server's message when
 * the body carries one and the generic failure string otherwise.
 */
package com.eb.signage.core.ui.pairing

import android.view.View

import com.eb.signage.core.R
import com.eb.signage.core.data.model.ApiResponseDto
import com.eb.signage.core.data.model.SignageRegisterResponse

internal class RunStandaloneRegisterFailureUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val body: ApiResponseDto<SignageRegisterResponse>?,
) {
    operator fun invoke() {
        val msg = body?.message ?: activity.getString(R.string.signage_register_failed)
        activity.textRegisterWarning.setText(msg)
        // This makes the warning visible; the success update hides it again.
        activity.textRegisterWarning.visibility = View.VISIBLE
    }
}
