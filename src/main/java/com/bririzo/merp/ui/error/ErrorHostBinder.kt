/*
 * Connects an activity to the shared error stream. It takes the ErrorDispatcher from Koin and
 * builds a Snackbar renderer anchored on the activity's content view, with a localized Retry
 * label. It then starts lifecycle-bound observation.
 */
package com.bririzo.merp.ui.error

import androidx.appcompat.app.AppCompatActivity

import com.bririzo.merp.R
import com.bririzo.merp.core.network.error.ErrorDispatcher

import org.koin.java.KoinJavaComponent

/** One-line activation for any hosting activity. */
object ErrorHostBinder {
    @JvmStatic
    fun attach(activity: AppCompatActivity) {
        val dispatcher: ErrorDispatcher = KoinJavaComponent.get(ErrorDispatcher::class.java)
        val renderer: SnackbarRenderer = MaterialSnackbarRenderer(
            rootViewProvider = { activity.findViewById(android.R.id.content) },
            retryActionLabel = activity.getString(R.string.retry),
        )
        SnackbarHostBinding(dispatcher, renderer).observe(activity)
    }
}
