/*
 * When the package confirmation emits, sends FinishTransfer to the screen; the emitted Boolean
 * itself is not read.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelConfirmPackageCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
    }
}
