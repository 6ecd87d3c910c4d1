package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

internal class ValidateErrorCollector<T>(
    private val collector: FlowCollector<UiState.Error>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if a value is not a UiState, instead of emitting.
        value as UiState<*>
        // Every incoming state is mapped to the shared error state
        collector.emit(UiState.error)
    }
}
