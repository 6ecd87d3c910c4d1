/*
 * Shows a snackbar with an Undo action for five seconds while a coroutine in the receiver scope
 * waits the same time and then runs onTimeout; tapping Undo cancels that wait so only onUndo runs.
 */
package com.bririzo.merp.ui.util

import android.graphics.Color
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.bririzo.merp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val UNDO_SNACKBAR_DURATION_MS = 5000L

fun CoroutineScope.undoSnackbar(view: View, @StringRes messageId: Int, onTimeout: () -> Unit) {
    undoSnackbar(view, messageId, onTimeout, {})
}

fun CoroutineScope.undoSnackbar(
    view: View,
    @StringRes messageId: Int,
    onTimeout: () -> Unit,
    onUndo: () -> Unit = {},
) {
    // onTimeout is driven by this job, not by the snackbar's dismissal, so swiping the snackbar
    // away still runs it, while cancelling the scope first skips it.
    val job = launch {
        delay(UNDO_SNACKBAR_DURATION_MS)
        onTimeout()
    }
    Snackbar.make(view, messageId, Snackbar.LENGTH_INDEFINITE)
        .setDuration(UNDO_SNACKBAR_DURATION_MS.toInt())
        .setTextColor(Color.WHITE)
        .setAction(R.string.undo) {
            job.cancel()
            onUndo()
        }
        .show()
}
