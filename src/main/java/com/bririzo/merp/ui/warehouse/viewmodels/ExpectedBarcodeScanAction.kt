/*
 * Invoking it emits the ExpectedBarcodeScan action into the view model's screen action flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

private class ExpectedBarcodeScanAction(
    private val model: WarehouseTransferViewModel,
) {

    suspend operator fun invoke() {
        model._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.ExpectedBarcodeScan
        )
    }
}
