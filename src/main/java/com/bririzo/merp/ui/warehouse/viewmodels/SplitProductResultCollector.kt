package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for product split operation results.
 * Updates UI state when products are successfully split.
 */
class SplitProductResultCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<PackOperation> {

    /**
     * The split line is stored and _isSplitted set before FinishTransfer is emitted, so both are
     * already current when that action is handled.
     */
    override suspend fun emit(value: PackOperation) {
        // Store the split line result
        viewModel._splittedLine.value = value

        // Reset numpad to 0 value
        viewModel._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.SetInitialNumPadValue(value = 0F)
        )

        // Mark as split and emit finish action
        viewModel._isSplitted.value = true
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
    }
}
