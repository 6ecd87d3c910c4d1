/*
 * Assigns a user to a wave through the batch transfer repository, emitting loading and then either
 * success with the ErpId the repository returns or a bare error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AssignWaveUserUseCase(
    private val batchTransferRepository: BatchTransferRepository
) {

    operator fun invoke(
        waveId: ErpId,
        userId: ErpId
    ): Flow<UiState<ErpId>> = flow {
        emit(UiState.Loading())
        // The record carries only user_id, so nothing else is sent with the wave update.
        val vals = ErpRecord().apply { put("user_id", userId) }
        when (val result = batchTransferRepository.updateWave(waveId, vals)) {
            is Try.Success -> {
                emit(UiState.Success(result.value))
            }
            is Try.Error -> {
                emit(UiState.Error())
            }
        }
    }
}
