/*
 * Reports a picking wave held by another user as an error, then asks the screen to show a dialog
 * offering to reassign it. The producer stays open until the user answers. Assigning forwards the
 * use case's states as Unit; cancelling sends another error.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.domain.CheckAssignmentResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.map

/**
 * Callers must pass an AssignedOnAnotherUser result, since its assignedOn is read for the dialog.
 */
internal suspend fun ProducerScope<UiState<Unit>>.checkAssignedUserFlow(
    checkAssignmentResult: CheckAssignmentResult,
    model: PickingWaveDetailsViewModel,
) {
    send(UiState.error)
    model._pickingWaveDetailsScreenAction.emit(
        PickingWaveDetailsScreenAction.AssignWaveToCurrentUserDialog(
            currentResponsible = (checkAssignmentResult as CheckAssignmentResult.AssignedOnAnotherUser)
                .assignedOn,
            onAssign = {
                launch {
                    // Assigns the wave to the current session user; a Success payload becomes Unit
                    // and other states pass through cast.
                    model.assignWaveUserUseCase.invoke(
                        waveId = model.waveId,
                        userId = ErpId.erpIdWithData(ErpService.getInstance().session.userId)
                    ).map { state ->
                        when (state) {
                            is UiState.Success -> UiState.Success(Unit)
                            else -> @Suppress("UNCHECKED_CAST") (state as UiState<Unit>)
                        }
                    }
                        .collect { state -> send(state) }
                    // Closing the channel releases awaitClose once assignment states are all sent.
                    channel.close()
                }
            },
            onCancel = { launch { send(UiState.error)
                channel.close() } }
        )
    )
    // Suspends until a dialog callback closes the channel; without it the flow would complete
    // before any answer.
    awaitClose()
}
