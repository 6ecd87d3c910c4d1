/*
 * Filters a flow by forwarding to the wrapped downstream collector just the values that are
 * UiState.Success and silently dropping all others.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class GenerateLotFlowFilterCollector(val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    // Passes on only successful results
    override suspend fun  emit(value: Any?) {
        // The star projection checks only the class, since the type argument is erased at runtime.
        if (value is UiState.Success<*>) {
            collector.emit(value)
        }
    }
}
