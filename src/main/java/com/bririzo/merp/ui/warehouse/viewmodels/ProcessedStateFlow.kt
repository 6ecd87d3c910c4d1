/*
 * Replaces each value of an upstream flow with one fixed processed state, via
 * ProcessedStateCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProcessedStateFlow(
    private val upstream: Flow<*>,
    private val processedState: UiState<*>,
) : Flow<UiState.Error> {

    override suspend fun collect(collector: FlowCollector<UiState.Error>) {
        // The unchecked cast lets the wider UiState be emitted downstream.
        upstream.collect(ProcessedStateCollector(collector as FlowCollector<UiState<*>>, processedState))
    }
}
