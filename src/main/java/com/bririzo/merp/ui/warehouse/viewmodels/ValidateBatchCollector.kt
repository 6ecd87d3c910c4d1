package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a list-refresh action after a successful wave validation.
 */
internal class ValidateBatchCollector(private val viewModel: BatchListViewModel) :
    FlowCollector<ErpId> {
    /**
     * The received id is discarded; each value, whatever its id, yields exactly one RefreshList
     * action.
     */
    override suspend fun emit(value: ErpId) {
        viewModel._batchListScreenAction.emit(BatchListScreenAction.RefreshList)
    }
}
