/*
 * Asks the screen to confirm by emitting a CallConfirm action.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

internal suspend fun WarehouseTransferViewModel.putInPackConfirm() {
    _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.CallConfirm)
}
