package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

// Ignores each upstream value and forwards the processed state instead.
class ProcessedStateCollector<T>(
    private val downstream: FlowCollector<UiState<*>>,
    private val processedState: UiState<*>,
) : FlowCollector<T> {

    /**
     * One downstream emission per upstream value, so an empty upstream emits nothing.
     */
    override suspend fun emit(value: T) {
        downstream.emit(processedState)
    }
}
