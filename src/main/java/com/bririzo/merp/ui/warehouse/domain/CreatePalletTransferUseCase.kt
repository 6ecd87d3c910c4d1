/*
 * Wraps pallet and destination location ids in an ErpRecord keyed by field name and asks the
 * repository to create the transfer. Emits loading first, then Success with the returned id or a
 * generic error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.PalletTransfersRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreatePalletTransferUseCase(
    private val palletTransfersRepository: PalletTransfersRepository,
) {
    operator fun invoke(palletId: ErpId, destinationLocationId: ErpId): Flow<UiState<ErpId>> = flow {
        emit(UiState.loading)
        val palletTransferRecord = ErpRecord(
            mapOf(
                "pallet_id" to palletId,
                "destination_location_id" to destinationLocationId,
            )
        )
        val result = when (val transferResult = palletTransfersRepository.createPalletTransfer(palletTransferRecord)) {
            is Try.Success -> UiState.Success(transferResult.value)
            is Try.Error -> UiState.error
        }
        emit(result)
    }
}
