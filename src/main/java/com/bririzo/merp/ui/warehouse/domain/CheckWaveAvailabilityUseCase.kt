/*
 * Assigns a wave through the repository as a cold flow, first emitting Loading with a progress
 * message resource, then Success or the shared UiState.error value. The whole flow is traced under
 * the invoke name.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckWaveAvailabilityUseCase(
    private val batchTransferRepository: BatchTransferRepository
) {
    operator fun invoke(waveId: ErpId): Flow<UiState<ErpId>> {
        return flow {
            emit(UiState.Loading(R.string.progress_recompute_pack_ops))

            emit(
                batchTransferRepository
                    .assignWave(waveId)
                    .mapFlat { Try.Success(waveId) }
                    .fold(
                        onSuccess = { UiState.Success(it) },
                        onError = { UiState.error }
                    )
            )
        }.withTraceUiState("CheckWaveAvailabilityUseCase.invoke")
    }
}
