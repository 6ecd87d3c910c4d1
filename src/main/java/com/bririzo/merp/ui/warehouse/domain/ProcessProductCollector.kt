/*
 * Wraps each successful product result in ApplyProductResult.ProcessProduct and passes loading and
 * error states to the downstream collector unchanged.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class ProcessProductCollector(
    private val downstream: FlowCollector<UiState<ApplyProductResult.ProcessProduct>>
) : FlowCollector<UiState<ProcessProductResult>> {

    override suspend fun emit(value: UiState<ProcessProductResult>) {
        val mapped = when (value) {
            is UiState.Success -> {
                val result = value.value
                UiState.Success(ApplyProductResult.ProcessProduct(result))
            }
            is UiState.Loading -> value
            is UiState.Error -> value
        }
        // Suspends until the downstream collector has handled the state.
        downstream.emit(mapped)
    }
}
