/*
 * Encodes a QR bitmap on Dispatchers.Default, puts it in imageQr back on the calling dispatcher,
 * and shows a long toast on any failure other than cancellation.
 */
package com.eb.signage.core.ui.pairing

import android.widget.Toast
import com.eb.signage.core.R
import com.eb.signage.core.util.QrCodeBitmap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SignagePendingRegistrationActivity.showQrCode() {
    runCatching {
        val bmp = withContext(Dispatchers.Default) {
            QrCodeBitmap.encode("https://tv-pairing.example", 512)
        }
        // This runs on the caller's dispatcher, which must be allowed to touch views.
        imageQr.setImageBitmap(bmp)
    }.onFailure {
        // A screen closed while encoding cancels the coroutine: that is no QR failure.
        if (it is CancellationException) throw it
        Toast.makeText(this, R.string.tv_pending_qr_error, Toast.LENGTH_LONG).show()
    }
}
