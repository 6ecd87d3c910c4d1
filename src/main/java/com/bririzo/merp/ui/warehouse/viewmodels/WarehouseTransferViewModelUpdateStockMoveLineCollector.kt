/*
 * On each unit emission, marks the transfer as split when the current quantity is below the
 * available quantity, then asks the screen to finish the transfer.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.update

internal class WarehouseTransferViewModelUpdateStockMoveLineCollector(
    private val currentQuantity: Float,
    private val model: WarehouseTransferViewModel,
    private val transferProductData: TransferProductData
) : kotlinx.coroutines.flow.FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // An equal or larger quantity leaves the split flag as it was.
        if (currentQuantity < model.getAvailableQty(transferProductData)) {
            model._isSplitted.update { value -> true }
        }
        model._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
    }
}
