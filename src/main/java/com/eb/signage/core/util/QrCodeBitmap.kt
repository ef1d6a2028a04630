/*
 * Turns a string into a square black-and-white QR code bitmap using ZXing's MultiFormatWriter.
 */
package com.eb.signage.core.util

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

object QrCodeBitmap {
    fun encode(content: String, sizePx: Int): Bitmap {
        // MARGIN sets the quiet zone to one module instead of ZXing's wider default border.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        // The size comes from the returned matrix instead of sizePx, so the bitmap always matches
        // the encoded grid.
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            // Pixels are row-major, so with w = 200 the pixel (3, 2) lands at index 403.
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }
}
