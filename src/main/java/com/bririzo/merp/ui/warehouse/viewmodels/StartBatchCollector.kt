/*
 * Receives the ErpId produced by the responsible update and turns it into a StartTransfer screen
 * action, paired with the state of the item captured at construction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits StartTransfer action after updating the Wave Responsible.
 */
internal class StartBatchCollector(
    private val viewModel: BatchListViewModel,
    private val item: BatchPickingItem,
) : FlowCollector<ErpId> {
    override suspend fun emit(id: ErpId) {
        // The id comes from the upstream flow rather than item.id, while the state always comes
        // from the captured item.
        viewModel._batchListScreenAction.emit(BatchListScreenAction.StartTransfer(id, item.state))
    }
}
