/*
 * On any emitted Boolean, whatever its value, asks the screen to finish the transfer with skip set
 * to true and shows a toast with the destination title.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class ApplyDestinationLocationCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val destinationTitle: String
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransferWithSkip(true))
        viewModel.showToast(destinationTitle)
    }
}
