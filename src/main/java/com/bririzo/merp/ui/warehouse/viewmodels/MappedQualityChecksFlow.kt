/*
 * Turns each list state from the source flow into a state saying whether that list has any items.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a successful list of quality checks to whether any are available.
 */
private class MappedQualityChecksFlow(
    private val source: Flow<UiState<List<*>>>
) : Flow<UiState<Boolean>> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<UiState<Boolean>>) {
        // For example, Success of an empty list becomes Success(false) and Success of a two-item
        // list becomes Success(true); other states pass through unchanged.
        source.collect { state ->
            collector.emit(
                when (state) {
                    is UiState.Success -> UiState.Success(state.value.isNotEmpty())
                    else -> state as UiState<Boolean>
                }
            )
        }
    }
}
