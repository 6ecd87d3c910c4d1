/*
 * Emits the ExpectedBarcodeScan action through the view model's screen action stream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

suspend fun emitExpectedBarcodeScan(
    model: WarehouseTransferViewModel
) {
    model._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
}
