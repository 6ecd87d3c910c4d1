/*
 * Forwards each upstream UiState to a plain collector as its unwrapped success value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class WarehouseTransferViewModelCollectUseCaseResultCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<UiState<T>> {
    override suspend fun emit(value: UiState<T>) {
        // Any state other than Success throws ClassCastException.
        collector.emit((value as UiState.Success<T>).value)
    }
}
