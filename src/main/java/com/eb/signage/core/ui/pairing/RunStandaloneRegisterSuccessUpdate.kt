/*
 * Applies a successful standalone registration: shows the device's unique code, passes the pairing
 * code to the activity for display, and hides any earlier registration warning.
 */
package com.eb.signage.core.ui.pairing

import com.eb.signage.core.data.model.SignageRegisterResponse

import android.view.View

internal class RunStandaloneRegisterSuccessUpdate(
    private val activity: SignagePendingRegistrationActivity,
    private val data: SignageRegisterResponse,
) {
    operator fun invoke() {
        activity.textDeviceRef.setText(data.uniqueCode)
        activity.showPairingCode(data.pairingCode)
        activity.textRegisterWarning.visibility = View.GONE
    }
}
