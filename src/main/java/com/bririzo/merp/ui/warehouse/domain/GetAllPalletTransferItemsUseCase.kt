/*
 * Returns a cold flow that first emits a loading state, then asks the repository for pallet
 * transfers limited to five named fields. It converts each returned record into a list item and
 * emits either success with that list or a bare error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.adapters.PalletTransferItem
import com.bririzo.merp.ui.warehouse.adapters.toPalletTransferItem
import com.bririzo.merp.ui.warehouse.repositories.PalletTransfersRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetAllPalletTransferItemsUseCase(private val palletTransfersRepository: PalletTransfersRepository) {
    operator fun invoke(): Flow<UiState<List<PalletTransferItem>>> {
        return flow {
            emit(UiState.Loading)

            val palletTransfersTask = palletTransfersRepository.getPalletTransfers(
                arrayOf(
                    "id",
                    "name",
                    "pallet_name",
                    "source_location_id",
                    "destination_location_id",
                )
            )

            // Entries whose conversion gives null are dropped without any signal, so three records
            // with one unconvertible yield a list of two.
            val palletTransfers = palletTransfersTask.map { transfers ->
                transfers.mapNotNull { it.toPalletTransferItem() }
            }

            // The error state carries no detail, so collectors cannot tell why loading failed.
            val state = when (palletTransfers) {
                is Try.Success -> UiState.Success(palletTransfers.value)
                is Try.Error -> UiState.Error
            }
            emit(state)
        }
    }
}
