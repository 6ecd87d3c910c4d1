/*
 * Turns an additional-action result into a flow of UI states. A result needing no action emits
 * success at once. Otherwise the view model runs the action, and each successful outcome is
 * resolved again recursively.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

// Resolves the result of a picking validation, following further additional actions until none are required.
internal fun processResult(
    model: PickingWaveDetailsViewModel,
    additionalActionResult: AdditionalActionResult
): Flow<UiState<Boolean>> = flow {
    emitAdditionalActionResult(additionalActionResult, model)
}

/**
 * Needed because non-success states are re-typed as UiState<Boolean> below.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun FlowCollector<UiState<Boolean>>.emitAdditionalActionResult(
    additionalActionResult: AdditionalActionResult,
    model: PickingWaveDetailsViewModel
) {
    when (additionalActionResult) {
        AdditionalActionResult.AdditionalActionNone -> {
            emit(UiState.Success(true))
        }

        is AdditionalActionResult.AdditionalActionRequired -> {
            emitAll(
                model.processAdditionalAction(
                    additionalActionResult.windowAction,
                    additionalActionResult.additionalAction
                ).flatMapConcat {
                    // flatMapConcat finishes each nested resolution before taking the next
                    // upstream state, so emitted states keep their order.
                    if (it is UiState.Success) {
                        processResult(model, it.value)
                    } else {
                        // Non-success states are forwarded unchanged, so only successes continue
                        // the chain.
                        flowOf(it as UiState<Boolean>)
                    }
                }
            )
        }
    }
}
