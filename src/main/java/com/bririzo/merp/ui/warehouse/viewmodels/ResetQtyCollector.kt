/*
 * Follows the states of a quantity reset request: each state is mirrored into the model's loading
 * state, and when the request ends, finishedOperationIndex is set back to -1.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import kotlinx.coroutines.flow.FlowCollector

class ResetQtyCollector(
    private val model: StockPickingDetailsViewModel
) : FlowCollector<UiState<ErpId>> {
    override suspend fun emit(value: UiState<ErpId>) {
        model._loadingState.value = value.asLoadingState()
        when (value) {
            is UiState.Error -> model.finishedOperationIndex.set(-1)
            is UiState.Success -> {
                // On success the picking and its operations are reloaded before the index is
                // cleared; Loading only updates the loading state.
                model.reloadPickingWithOperations()
                model.finishedOperationIndex.set(-1)
            }
            is UiState.Loading -> {}
        }
    }
}
