/*
 * Emits a SetInitialNumPadValue screen action that passes the given Float to the view model's
 * action stream unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

suspend fun emitInitialNumPadValue(
    model: WarehouseTransferViewModel,
    initialNumPadValue: Float
) {
    model._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.SetInitialNumPadValue(
        value = initialNumPadValue
    ))
}
