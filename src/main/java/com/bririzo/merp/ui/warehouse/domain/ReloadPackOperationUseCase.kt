/*
 * Reloads one pack operation by id as a cold flow, so each collection calls the repository again.
 * Collectors see a loading state first, then exactly one success or error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ReloadPackOperationUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    operator fun invoke(packOperationsId: ErpId): Flow<UiState<PackOperation>> {
        val packOperationFlow = flow {
            emit(UiState.Loading(R.string.progress_loading_product)) 
            // Both Try branches yield a UiState that is emitted once; the error detail is dropped
            // in favour of a fixed load-failure message.
            when (val result = warehouseTransferRepository.getPackOperation(packOperationsId)){
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error(R.string.message_failed_to_load)
            }.let { emit(it) }
        }

        // Wraps the flow in a Firebase performance trace
        return packOperationFlow
            .withTraceUiState("ReloadPackOperationUseCase.invoke")
    }
}
