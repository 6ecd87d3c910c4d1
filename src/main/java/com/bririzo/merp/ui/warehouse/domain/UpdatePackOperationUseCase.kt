/*
 * Wraps the repository's pack-operation update in flows that emit Loading first and then one
 * result state. The single overload updates one record, while the map overload runs one async
 * update per entry, waits for all of them, and combines their results with unzip before mapping to
 * a state. Both flows pass through withTraceUiState under a label naming the overload.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.unzip
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePackOperationUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
){

    operator fun invoke(id: ErpId, record: ErpRecord): Flow<UiState<Boolean>> = flow<UiState<Boolean>> {
        emit(UiState.Loading)
        val result = stockPickingDetailsRepository.updatePackOperation(
            record = record,
            id = id
        )

        // The mapper returns the Boolean unchanged.
        emit(result.toUiState { it })
    }.withTraceUiState("UpdatePackOperationUseCase.invoke(ErpId, ErpRecord)")

    operator fun invoke(records: Map<ErpId, ErpRecord>) : Flow<UiState<List<Boolean>>> = flow {
        emit(UiState.Loading)

        // Updates all pack operations in parallel and merges the results into one state
        val state = coroutineScope {
            val deferredList = records.map { (id, record) ->
                async {
                    stockPickingDetailsRepository.updatePackOperation(
                        record = record,
                        id = id
                    )
                }
            }
            // awaitAll keeps the map's entry order, and if any update throws, coroutineScope
            // cancels the rest.
            deferredList.awaitAll().unzip().toUiState { it }
        }

        emit(state)
    }.withTraceUiState("UpdatePackOperationUseCase.invoke(Map<ErpId, ErpRecord>)")
}
