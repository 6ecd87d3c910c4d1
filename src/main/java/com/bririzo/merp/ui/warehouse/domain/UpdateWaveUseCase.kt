/*
 * Runs one repository update of a wave inside a cold flow that emits a loading state and then the
 * outcome, for a collector to show.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateWaveUseCase(
    private val batchTransferRepository: BatchTransferRepository
) {

    /**
     * Each collection runs the update again. A Try.Error becomes an error state without its
     * details, and a success carries the id that the repository returned.
     */
    operator fun invoke(waveId : ErpId, record : ErpRecord) : Flow<UiState<ErpId>> = flow{
        emit(UiState.Loading())
        emit(
            when (val result = batchTransferRepository.updateWave(waveId, record)){
                is Try.Error -> UiState.Error()
                is Try.Success -> UiState.Success(result.value)
            }
        )
    }

}
