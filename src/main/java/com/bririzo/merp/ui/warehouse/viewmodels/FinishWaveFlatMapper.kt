/*
 * Chains wave validation after an earlier step. A success switches to the validate-wave use case
 * for the view model's wave id, and any other state is forwarded as a single-element flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class FinishWaveFlatMapper(
    private val model: PickingWaveDetailsViewModel,
) {
    fun run(state: UiState<Unit>): Flow<UiState<AdditionalActionResult>> {
        return if (state is UiState.Success) {
            // The Unit payload of the incoming success is ignored; only the fact of success starts
            // validation.
            model.validateWaveUseCase.invoke(model.waveId)
        } else {
            // Non-success states carry no value, so they are passed through re-typed
            @Suppress("UNCHECKED_CAST")
            flowOf(state as UiState<AdditionalActionResult>)
        }
    }
}
