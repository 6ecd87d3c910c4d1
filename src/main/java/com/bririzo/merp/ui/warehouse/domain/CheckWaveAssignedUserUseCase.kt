/*
 * Reports who a wave is assigned to, as a cold flow that emits Loading and then one Success or
 * Error state. It asks the repository for the wave with the field set {"user_id"} and compares the
 * responsible user with the session user. The whole flow is wrapped in trace reporting under the
 * invoke name.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckWaveAssignedUserUseCase(
    private val batchTransferRepository: BatchTransferRepository
) {
    operator fun invoke(waveId: ErpId): Flow<UiState<CheckAssignmentResult>> {
        return flow {
            emit(UiState.Loading())

            // A null responsible gives Unassigned, while any failure along the Try chain,
            // including a failed loadWave, collapses into a bare UiState.Error with no details.
            emit(
                batchTransferRepository
                    .loadWave(waveId, setOf("user_id"))
                    .mapFlat { stockPickingWave -> Try.Success(stockPickingWave.responsible) }
                    .mapFlat { responsibleErpIdNameDto ->
                        Try.Success(
                            responsibleErpIdNameDto?.let {
                                // The session user id is read when the flow is collected, not when
                                // invoke is called, and is wrapped as an ErpId so that it compares
                                // with the responsible key as the same type.
                                if (it.key == ErpId.erpIdWithData(ErpService.getInstance().session.userId)) {
                                    CheckAssignmentResult.AssignedOnCurrentUser
                                } else {
                                    CheckAssignmentResult.AssignedOnAnotherUser(assignedOn = it)
                                }
                            } ?: CheckAssignmentResult.Unassigned
                        )
                    }
                    .fold(
                        onSuccess = { UiState.Success(it) },
                        onError = { UiState.Error() }
                    )
            )
        }.withTraceUiState("CheckWaveAssignedUserUseCase.invoke")
    }
}
