/*
 * Sends a screen capture result to onGranted, or else to the cancel toast and then onDenied.
 */
package com.bririzo.merp.util

import android.app.Activity
import android.content.Intent

object MediaProjectionResultRouter {
    fun route(
        resultCode: Int,
        data: Intent?,
        onGranted: (resultCode: Int, data: Intent) -> Unit,
        onDenied: () -> Unit,
        onShowCancelledToast: () -> Unit,
    ) {
        // A null intent counts as a denial even when the result is OK.
        if (resultCode == Activity.RESULT_OK && data != null) {
            onGranted(resultCode, data)
        } else {
            onShowCancelledToast()
            onDenied()
        }
    }
}
