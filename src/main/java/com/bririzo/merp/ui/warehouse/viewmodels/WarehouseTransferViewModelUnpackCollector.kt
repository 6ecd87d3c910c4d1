/*
 * On each unit emission, resets the quantity held by the view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

internal class WarehouseTransferViewModelUnpackCollector(
    private val model: WarehouseTransferViewModel
) : kotlinx.coroutines.flow.FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.resetQty()
    }
}
