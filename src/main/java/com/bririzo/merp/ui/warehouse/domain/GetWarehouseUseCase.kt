/*
 * Loads one warehouse by id as a flow of UiState. It always emits Loading first, then either
 * Success holding the repository data or an empty Error. The whole flow is wrapped by
 * withTraceUiState under a fixed label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.fold
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetWarehouseUseCase(private val repository: WarehouseRepository) {

    operator fun invoke(warehouseId: ErpId): Flow<UiState<Warehouse>> {
        return flow {
            emit(UiState.Loading())
            // The fold turns the repository result into one state, and any failure detail is
            // dropped because UiState.Error() receives no arguments.
            emit(
                repository.getWarehouse(warehouseId)
                    .fold(
                        onSuccess = { data ->
                            UiState.Success(data)
                        },
                        onError = {
                            UiState.Error()
                        }
                    )
            )
        }
            .withTraceUiState("GetWarehouseUseCase.invoke")
    }
}
