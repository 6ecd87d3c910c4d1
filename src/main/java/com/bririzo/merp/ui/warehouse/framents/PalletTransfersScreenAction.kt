/*
 * Actions for the pallet transfers screen; ShowToast carries an Int message id.
 */
package com.bririzo.merp.ui.warehouse.framents

sealed interface PalletTransfersScreenAction {
    @JvmInline
    value class ShowToast(val messageId: Int) : PalletTransfersScreenAction
}
