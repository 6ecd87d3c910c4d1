/*
 * Maps each Unit emission, ending a move-less step, to a FinishTransfer action on the
 * screen-action flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class MoveLessCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.FinishTransfer,
        )
    }
}
