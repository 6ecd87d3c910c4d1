package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transforms UiState<?> into underlying value for Success state.
 */
class SuccessValueCollector(private val collector: FlowCollector<Any?>) :
    FlowCollector<UiState.Success<Any?>> {
    /**
     * Unwraps the payload so downstream collectors never see the UiState wrapper.
     */
    override suspend fun emit(value: UiState.Success<Any?>) {
        collector.emit(value.value)
    }
}
