/*
 * Fetches one stock picking by id and exposes the outcome as UI state. It emits a loading state
 * first, then either success with the picking or an error, and traces the flow under a fixed
 * label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPickingUseCase(private val repository: WarehouseTransferRepository) {

    operator fun invoke(pickingId: ErpId): Flow<UiState<StockPicking>> = flow {
        emit(UiState.Loading())
        // The failure branch maps to a bare error state, so no details from the Try error are
        // passed on.
        val state = when (val result = repository.getPicking(pickingId)) {
            is Try.Success -> UiState.Success(result.value)
            is Try.Error -> UiState.Error()
        }

        emit(state)
    }.withTraceUiState("GetPickingUseCase.invoke")
}
