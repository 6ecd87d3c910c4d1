/*
 * Wraps a downstream collector and passes on only values that are UiState.Success.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class FilterIsInstanceCollector<T>(
    private val downstream: FlowCollector<T?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Any other value, including null, is silently dropped rather than forwarded.
        if (value is UiState.Success<*>) {
            downstream.emit(value)
        }
    }
}
