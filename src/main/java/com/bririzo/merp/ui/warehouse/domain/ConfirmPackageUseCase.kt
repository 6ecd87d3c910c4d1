/*
 * Marks one package level as done at a given destination location and reports progress as a cold
 * flow of UI states: Loading first, then Success or Error depending on the repository update
 * result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConfirmPackageUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    operator fun invoke(destinationLocationId: ErpId, packageLevelId: ErpId): Flow<UiState<Unit>> =
        flow<UiState<Unit>> {
            emit(UiState.Loading())

            // The record holds only these two fields: the done flag and the destination location.
            val record = ErpRecord().apply {
                put("is_done", true)
                put("location_dest_id", destinationLocationId)
            }
            val result = warehouseTransferRepository
                .updateStockPackageLevel(packageLevelId, record)

            // Any Try.Error becomes a detail-free UiState.Error, and success carries Unit because
            // no data is handed back.
            val stateToEmit = when (result) {
                is Try.Success -> UiState.Success(Unit)
                is Try.Error -> UiState.Error()
            }
            emit(stateToEmit)
        }
            .withTraceUiState("ConfirmPackageUseCase.invoke")
}
