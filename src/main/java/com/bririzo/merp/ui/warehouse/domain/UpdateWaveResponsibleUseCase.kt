/*
 * Assigns the current session user to a wave and marks it running, emitting loading first and then
 * either success with the returned id or an error, with the flow wrapped in a trace label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateWaveResponsibleUseCase(
    private val batchTransferRepository: BatchTransferRepository,
) {
    operator fun invoke(waveId: ErpId): Flow<UiState<ErpId>> =
        flow<UiState<ErpId>> {
            emit(UiState.Loading())


            // The update record carries two fields: the session user id and the RUNNING state
            // value.
            val values = ErpRecord().apply{
                put("user_id", ErpService.getInstance().session.userId)
                put("state", StockPickingWaveState.RUNNING.value)
            }
            // A failed update yields an Error with no detail attached.
            emit(
                batchTransferRepository.updateWave(waveId, values).map<UiState<ErpId>> { UiState.Success(it) }.getOrElse { UiState.Error() },
            )
        }.withTraceUiState("UpdateWaveResponsibleUseCase.invoke")

}
