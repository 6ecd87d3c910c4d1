package com.bririzo.merp.ui.error

import com.bririzo.merp.core.network.error.Severity

/** Renders an error message to a host view. */
interface SnackbarRenderer {
    /**
     * A null retry means no action button is shown.
     */
    fun render(message: String, severity: Severity, retry: (() -> Unit)?)
}
