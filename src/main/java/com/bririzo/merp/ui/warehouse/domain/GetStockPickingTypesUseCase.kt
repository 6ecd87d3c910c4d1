/*
 * Loads picking types from the warehouse repository, drops manufacturing ones and reports the
 * outcome as UI states. Each collection emits loading first, then one success or error state. The
 * whole flow is wrapped with withTraceUiState, which is tagged with the updateCache value.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPickingTypesUseCase(
    private val warehouseRepository: WarehouseRepository
) {

    operator fun invoke(updateCache: Boolean = true): Flow<UiState<List<StockPickingType>>> {
        return flow {
            emit(UiState.loading)

            // without updateCache the picking types are read without reloading them
            val erpResult = if(!updateCache){
                warehouseRepository.getStockPickingTypesNoReload()
            } else{
                warehouseRepository.getStockPickingTypes()
            }
            val result = when (erpResult) {
                is Try.Success -> {
                    // If reading isManufacture throws, this catch turns the exception into
                    // Try.Error, so it is not thrown out of the flow.
                    try {
                        // For example, three types with one marked isManufacture give a success
                        // holding the other two.
                        Try.Success(erpResult.value.filterNot { it.isManufacture })
                    } catch (e: Throwable) {
                        Try.Error(e)
                    }
                }

                is Try.Error -> erpResult
            }
            emit(
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.error
                }
            )
        }
            .withTraceUiState(
                "GetStockPickingTypesUseCase.invoke",
                mapOf("updateCache" to updateCache.toString())
            )
    }
}
