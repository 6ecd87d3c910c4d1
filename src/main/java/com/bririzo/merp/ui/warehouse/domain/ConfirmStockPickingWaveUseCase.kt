/*
 * Confirms a batch picking wave and then reloads it, exposing the outcome as a cold flow of UI
 * states that starts with loading. The reload runs only after the confirmation succeeds, and a
 * failure in either call yields the same error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConfirmStockPickingWaveUseCase(
    private val batchTransferRepository: BatchTransferRepository,
) {

    operator fun invoke(waveId: ErpId): Flow<UiState<StockPickingWave>> =
        flow {
            emit(UiState.loading)

            val stateToEmit = when (batchTransferRepository.confirmWave(waveId)) {
                is Try.Success -> {
                    // Reload the wave state after a successful confirmation
                    val model = batchTransferRepository.loadWave(waveId, setOf("state"))
                    // The reload requests only the state field, and a failed reload still yields
                    // error even though the confirmation already went through.
                    when (model) {
                        is Try.Success -> UiState.Success(model.value)
                        is Try.Error -> UiState.error
                    }
                }
                is Try.Error -> UiState.error
            }
            emit(stateToEmit)
        }
            .withTraceUiState("ConfirmStockPickingWaveUseCase.invoke")
}
