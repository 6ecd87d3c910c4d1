/*
 * Turns a wave assignment check for a batch picking item into a Flow of UiState<Unit>. Only
 * Success results are branched on. Assignment to the current user yields a single Success. An
 * unassigned wave goes through updateWaveResponsibleUseCase, with its ErpId result reduced to
 * Unit. Assignment to another user is handled inside a callbackFlow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.CheckAssignmentResult
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Processes [checkAssignmentState] value and detects if current user assigned to item.
 */
internal fun BatchListViewModel.checkAssignedUserFlow(
    checkAssignmentState: UiState<CheckAssignmentResult>,
    batchPickingItem: BatchPickingItem
): Flow<UiState<Unit>> {
    if (checkAssignmentState is UiState.Success) {
        return when (val assignmentResult = checkAssignmentState.value) {
            is CheckAssignmentResult.AssignedOnAnotherUser -> {
                callbackFlow {
                    checkAssignedUserFlow(this, assignmentResult, batchPickingItem)
                    // callbackFlow fails if its block ends while the channel is still open, so
                    // close() ends the flow once the delegate returns.
                    close()
                }
            }

            is CheckAssignmentResult.AssignedOnCurrentUser -> {
                flowOf(
                    value = UiState.Success(data = Unit)
                )
            }

            is CheckAssignmentResult.Unassigned -> {
                updateWaveResponsibleUseCase(waveId = batchPickingItem.id)
                    .mapUnassignedResult()
            }
        }
    }
    // Non-success states pass through unchanged
    @Suppress("UNCHECKED_CAST")
    return flowOf(checkAssignmentState as UiState<Unit>)
}
