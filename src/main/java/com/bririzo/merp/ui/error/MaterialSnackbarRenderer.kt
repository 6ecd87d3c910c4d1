/*
 * Shows each error as a Snackbar on the view that the provider returns at render time.
 */
package com.bririzo.merp.ui.error

import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.bririzo.merp.core.network.error.Severity

/** Renders errors via Material Snackbar with an optional Retry action. */
class MaterialSnackbarRenderer(
    private val rootViewProvider: () -> View,
    private val retryActionLabel: String,
) : SnackbarRenderer {

    override fun render(message: String, severity: Severity, retry: (() -> Unit)?) {
        val root = rootViewProvider()
        val duration = durationFor(severity, hasRetry = retry != null)
        Snackbar.make(root, message, duration).apply {
            retry?.let { action -> setAction(retryActionLabel) { action() } }
        }.show()
    }

    private fun durationFor(severity: Severity, hasRetry: Boolean): Int = when {
        // A retry callback takes precedence over severity: that Snackbar stays indefinitely.
        // Without a retry, Info and Warning get the short duration and every other severity the
        // long one.
        hasRetry -> Snackbar.LENGTH_INDEFINITE
        severity == Severity.Info || severity == Severity.Warning -> Snackbar.LENGTH_SHORT
        else -> Snackbar.LENGTH_LONG
    }
}
