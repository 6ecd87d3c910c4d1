/*
 * When confirming a tracked product without a serial completes, emits FinishTransfer to the
 * screen; the emitted Unit carries nothing used.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelConfirmTrackingProductWithoutSerialCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
    }
}
