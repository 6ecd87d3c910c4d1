package com.bririzo.merp.ui.warehouse.viewmodels

/**
 * Sealed, so a `when` over these actions can be exhaustive.
 */
sealed interface WriteRfidScreenAction {

    /**
     * Wraps only a string resource id, usually without allocating a wrapper.
     */
    @JvmInline
    value class ShowSnackbar(val stringResId: Int) : WriteRfidScreenAction
}
