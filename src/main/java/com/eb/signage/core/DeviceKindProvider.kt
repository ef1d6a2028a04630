/*
 * Lets the host app decide how the device kind is detected and shown.
 */
package com.eb.signage.core

import android.content.Context

interface DeviceKindProvider {
    fun detect(context: Context): String
    fun label(kind: String): String
}
