/*
 * Loads the data for a picking wave screen in three chained steps and emits it as UI states: the
 * pickings, then the picking types those pickings reference, then the warehouses of those types.
 * Each step takes its keys from the previous step's result. When a step has no keys, it is skipped
 * with an empty success list. The first failed load emits an error state and ends the flow;
 * otherwise one success state carries all three lists.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPickingWaveStockPickingsDataUseCase(
    private val stockPickingsDetailsRepository: StockPickingDetailsRepository,
    private val batchTransferRepository: BatchTransferRepository
) {
    /**
     * The flow emits loading first, then exactly one error or success state, unless an exception
     * escapes before that.
     */
    operator fun invoke(waveId: ErpId, pickingIds: List<ErpId>): Flow<UiState<PickingWaveStockPickingsData>> {
        return flow {
            emit(UiState.loading)
            // With no ids, nothing is fetched and the later steps find no keys, so success carries
            // three empty lists.
            val stockPickings = if (pickingIds.isEmpty()) {
                Try.Success(emptyList<StockPicking>())
            } else {
                // Only pickings in these states are loaded
                val baseFilter = arrayOf(
                    OEDomain.`in`("id", pickingIds),
                    OEDomain.`in`("state", listOf(
                        StockPickingState.ASSIGNED.value,
                        StockPickingState.PARTIALLY_AVAILABLE.value,
                        StockPickingState.DONE.value,
                        StockPickingState.DRAFT.value,
                        StockPickingState.CONFIRMED.value,
                    ))
                )
                stockPickingsDetailsRepository.loadPickings(
                    baseFilter,
                    StockPicking.fields(StockPicking.getFieldsBatch())
                )
            }

            // Stopping here means the picking type and warehouse loads are never attempted.
            if (stockPickings is Try.Error) {
                emit(UiState.error)
                return@flow
            }

            // Reaching this line means the result is not an Error, so it is read as a Success.
            val pickings = (stockPickings as Try.Success).value

            // Collect picking type IDs from pickings and get picking types
            val pickingTypeIds = pickings
                .mapNotNull { it.pickingType?.key }
                .distinct()
            // Pickings without a type are dropped and repeated types collapse, so five pickings
            // sharing type 7 request only [7].
            val stockPickingTypes = if (pickingTypeIds.isEmpty()) {
                Try.Success(emptyList<StockPickingType>())
            } else {
                batchTransferRepository.getStockPickingTypes(waveId, pickingTypeIds)
            }

            if (stockPickingTypes is Try.Error) {
                emit(UiState.error)
                return@flow
            }

            val pickingTypes = (stockPickingTypes as Try.Success).value

            // Extract warehouse IDs from picking types and get warehouses
            val warehouseIds = pickingTypes
                .mapNotNull { it.warehouse?.key }
                .distinct()

            // Same pattern as picking types: types without a warehouse are dropped, and each
            // warehouse id is requested once.
            val warehouses = if (warehouseIds.isEmpty()) {
                Try.Success(emptyList())
            } else {
                batchTransferRepository.getWarehouses(waveId, warehouseIds)
            }

            if (warehouses is Try.Error) {
                emit(UiState.error)
                return@flow
            }

            val warehouseList = (warehouses as Try.Success).value

            // Only building the result object is guarded, so any Throwable from the constructor
            // becomes an error state instead of failing the flow.
            val result = try {
                Try.Success(
                    PickingWaveStockPickingsData(
                        pickings,
                        pickingTypes,
                        warehouseList
                    )
                )
            } catch (e: Throwable) {
                Try.Error(e)
            }

            when (result) {
                is Try.Success -> emit(UiState.Success(result.value))
                is Try.Error -> emit(UiState.error)
            }
        }.withTraceUiState("GetPickingWaveStockPickingsDataUseCase.invoke")
    }
}
