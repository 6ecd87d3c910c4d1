/*
 * Validates a colour string, then saves it to a picking's wave_info_colour field, reporting
 * progress as a flow of UiState. Collectors see Loading, then either a validation Error with a
 * message resource or the outcome of the repository update.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.graphics.Color
import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePickingColorUseCase(
    private val repository: WarehouseTransferRepository
) {

    operator fun invoke(pickingId: ErpId, color: String): Flow<UiState<String>> = flow {
        emit(UiState.Loading())

        // Validate the color before sending it to the server
        runCatching {
            // parseColor throws for malformed or unknown values such as "#12", which sends control
            // to onFailure.
            Color.parseColor(color.trim())
            color.trim()
        }.onFailure {
            emit(UiState.Error(R.string.correct_data))
            // Ends the flow after the validation error, so nothing is sent to the server.
            return@flow
        }.onSuccess {
            val record = ErpRecord()
            record.put("wave_info_colour", it)
            // On success the UI receives the trimmed colour it sent, not server data; a server
            // failure becomes Error() without a message resource.
            emit(
                repository.updateStockPicking(pickingId, record)
                    .map { _ -> it }
                    .let { when (it) {
                        is Try.Success -> UiState.Success(it.data)
                        is Try.Error -> UiState.Error()
                    } }
            )
        }
    }
}
