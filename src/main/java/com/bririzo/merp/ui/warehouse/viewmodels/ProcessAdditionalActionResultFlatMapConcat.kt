/*
 * Maps one upstream state to a flow: a success's result goes to the view model for processing, and
 * any other state is re-emitted unchanged as a one-item flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class ProcessAdditionalActionResultFlatMapConcat(
    private val model: PickingWaveDetailsViewModel
) {

    suspend operator fun invoke(
        state: UiState<out AdditionalActionResult>
    ): Flow<UiState<*>> {
        return when (state) {
            is UiState.Success -> model.processAdditionalActionResult(state.value)
            else -> flowOf(state)
        }
    }
}
