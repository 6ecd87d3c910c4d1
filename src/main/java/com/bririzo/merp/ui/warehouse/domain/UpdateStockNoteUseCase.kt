/*
 * Saves a note on a stock picking through the warehouse transfer repository and reports it as a
 * flow of UI states: Loading first, then Success carrying the note, or an Error.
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

class UpdateStockNoteUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    /**
     * The flow is cold, so nothing happens until it is collected, and each collection sends the
     * update again.
     */
    operator fun invoke(pickingId: ErpId, note: String): Flow<UiState<String>> {
        return flow {
            emit(UiState.Loading())

            // The record sent holds only the "note" key.
            val erpRecord = ErpRecord().apply {
                put("note", note)
            }
            val emission = when (warehouseTransferRepository.updateStockPicking(pickingId, erpRecord)) {
                is Try.Success -> {
                    // On success the saved note is emitted back
                    UiState.Success(note)
                }
                is Try.Error -> {
                    // Return error in flow
                    UiState.Error()
                }
            }
            // The outcome is emitted once the repository call returns.
            emit(emission)

        }.withTraceUiState("UpdateStockNoteUseCase.invoke")

    }

}
