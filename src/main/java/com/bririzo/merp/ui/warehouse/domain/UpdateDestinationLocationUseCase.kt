/*
 * Turns a destination-location scan on a transfer into a UiState flow. It first emits Loading.
 * When isScanDestinationLocationOnce and isLastLine are both true, it writes the destination
 * location and package to the given pack operations through the repository. It then stores the
 * value that call returns as the picking's move line ids with a second repository update. Each
 * repository Try is mapped to UiState, so a failure in either step ends in a single Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateDestinationLocationUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    /**
     * When either flag is false the flow completes after Loading alone, so collectors must not
     * wait for a Success or Error in that case.
     */
    operator fun invoke(
        destinationLocationId: ErpId,
        pickingId: ErpId,
        isScanDestinationLocationOnce: Boolean,
        isLastLine: Boolean,
        completePackOperationIds: List<ErpId>,
        destinationPackageId: ErpId?
    ): Flow<UiState<Boolean>> {
        return flow {
            emit(UiState.Loading())
            // The destination is only written once the last line has been scanned
            if (!isScanDestinationLocationOnce || !isLastLine) {
                return@flow
            }
            when (val result = warehouseTransferRepository.completeLinesDestinationUpdates(
                completePackOperationIds = completePackOperationIds,
                destinationLocationId = destinationLocationId,
                destinationPackageId = destinationPackageId,
            )) {
                is Try.Success -> {
                    // The first call's result value is put under the move line ids field, so the
                    // picking update sends that field with exactly what the line update returned.
                    val erpRecord = ErpRecord().apply {
                        put(StockPicking.getMoveLineIdsField(), result.value)
                    }
                    emit(
                        warehouseTransferRepository.updateStockPicking(
                            id = pickingId,
                            record = erpRecord
                        ).let { tryResult ->
                            when (tryResult) {
                                is Try.Success -> UiState.Success(tryResult.value)
                                is Try.Error -> UiState.Error()
                            }
                        }
                    )
                }
                is Try.Error -> emit(UiState.Error())
            }
        }.withTraceUiState("UpdateDestinationLocationUseCase.invoke")
    }
}
