/*
 * Wraps a UiState flow and passes only Success states downstream; every other state is dropped.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Just a successful returns.
 */
class SuccessOnlyFlow<T>(private val source: Flow<UiState<T>>) : Flow<UiState.Success<T>> {
    override suspend fun collect(collector: FlowCollector<UiState.Success<T>>) {
        source.collect {
            // Each call to collect collects the source again.
            when (it) {
                is UiState.Success -> collector.emit(it)
                else -> {}
            }
        }
    }
}
