/*
 * Handles a wave already assigned to someone else: it emits an error state, shows a dialog
 * offering reassignment, and keeps the producer open until a dialog choice closes it. Assigning
 * runs the responsible update and forwards its states, while cancelling emits another error.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.CheckAssignmentResult
import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.map

internal suspend fun BatchListViewModel.checkAssignedUserFlow(scope: ProducerScope<UiState<Unit>>, result: CheckAssignmentResult, item: BatchPickingItem) {
    scope.send(UiState.error)
    // The caller must pass AssignedOnAnotherUser, since any other result fails the cast with
    // ClassCastException.
    val dialogAction = BatchListScreenAction.AssignWaveToCurrentUserDialog(
        currentResponsible = (result as CheckAssignmentResult.AssignedOnAnotherUser).assignedOn,
        onAssign = {
            scope.launch {
                // The returned id is dropped; only the outcome is forwarded.
                updateWaveResponsibleUseCase(item.id)
                    .map { resource -> if (resource is UiState.Success) UiState.Success(Unit) else resource as UiState<Unit> }
                    .collect {
                        scope.send(it)
                    }
                // Closing only after the update flow finishes lets awaitClose return.
                scope.channel.close()
            }
        },
        onCancel = {
            scope.launch {
                scope.send(UiState.error)
                scope.channel.close()
            }
        }
    )
    _batchListScreenAction.emit(dialogAction)
    // Suspends until either dialog callback closes the channel.
    scope.awaitClose()
}
