/*
 * Bundles optional callbacks for the assign-user outcomes, and any of them may be null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

data class AssignUserCallbacks(
    val assigned: Runnable? = null,
    val onDeclined: Runnable? = null,
    val onError: Runnable? = null
)
