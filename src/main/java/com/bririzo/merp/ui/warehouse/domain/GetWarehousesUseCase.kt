/*
 * Turns one repository fetch of warehouses into a cold flow of UI states: Loading first, then
 * Success carrying the list or Error, with the flow wrapped by withTraceUiState under a fixed
 * label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetWarehousesUseCase(private val warehouseRepository: WarehouseRepository) {

    operator fun invoke(): Flow<UiState<List<Warehouse>>> = flow<UiState<List<Warehouse>>> {
        emit(UiState.Loading)
        // Each collection repeats the fetch, and the Error state carries no data from the failed
        // result.
        val state: UiState<List<Warehouse>> = when (val res = warehouseRepository.getWarehouses()) {
            is Try.Success -> UiState.Success(res.value)
            is Try.Error -> UiState.Error
        }
        emit(state)
    }.withTraceUiState("GetWarehousesUseCase.invoke")
}
