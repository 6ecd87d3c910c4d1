/*
 * Maps each validation state to a flow of Boolean states: a Success is expanded by
 * validateStockPickingProcessResult for the model, while any other state is passed on as a
 * one-element flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class ValidateStockPickingFlatMapState(
    private val model: PickingWaveDetailsViewModel
) : suspend (UiState<AdditionalActionResult>) -> Flow<UiState<Boolean>> {
    override suspend fun invoke(state: UiState<AdditionalActionResult>): Flow<UiState<Boolean>> {
        return if (state is UiState.Success) {
            PickingWaveDetailsViewModel.validateStockPickingProcessResult(model, state.value)
        } else {
            @Suppress("UNCHECKED_CAST")
            flowOf(state as UiState<Boolean>)
        }
    }
}
