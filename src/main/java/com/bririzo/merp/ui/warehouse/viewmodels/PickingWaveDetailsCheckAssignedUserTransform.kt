/*
 * Maps the outcome of a wave assignment check to a flow of Unit states for the screen. On success,
 * a wave already held by the session user yields one immediate success, and an unassigned wave
 * runs the assignment use case for the session user. A wave held by another user posts a screen
 * action whose callback performs that same assignment. Any other state is re-emitted once, its
 * type widened to Unit.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.CheckAssignmentResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

internal class PickingWaveDetailsCheckAssignedUserTransform(
    private val viewModel: PickingWaveDetailsViewModel,
) {

    @Suppress("UNCHECKED_CAST")
    fun transform(state: UiState<CheckAssignmentResult>): Flow<UiState<Unit>> = when (state) {
        is UiState.Success -> {
            when (val result = state.data) {
                is CheckAssignmentResult.AssignedOnAnotherUser -> {
                    // The user is asked to take the wave over; the outcome is sent into this flow
                    callbackFlow {
                        val screenAction = viewModel.reassignWaveAction(result) {
                            // launch runs in the callbackFlow's scope, so the assignment is
                            // cancelled along with the flow, and CheckAssignedUserCollector
                            // forwards its states into the flow's channel.
                            launch {
                                viewModel.assignWaveUserUseCase(
                                    waveId = viewModel.waveId,
                                    userId = ErpId.erpIdWithData(ErpService.getInstance().session.userId),
                                ).mapState { }.collect(CheckAssignedUserCollector(this@callbackFlow))
                            }
                        }
                        viewModel.sendScreenAction(screenAction)
                        // awaitClose keeps the flow open until its collector cancels; callbackFlow
                        // throws if the block returns without it.
                        awaitClose()
                    }
                }
                CheckAssignmentResult.AssignedOnCurrentUser -> {
                    flowOf(UiState.Success(Unit))
                }
                CheckAssignmentResult.Unassigned -> {
                    val assignFlow = viewModel.assignWaveUserUseCase(
                        waveId = viewModel.waveId,
                        userId = ErpId.erpIdWithData(ErpService.getInstance().session.userId),
                    )
                    assignFlow.mapState { }
                }
            }
        }
        else -> {
            // Success is matched above, so this cast only sees the other UiState kinds.
            flowOf(state as UiState<Unit>)
        }
    }
}
