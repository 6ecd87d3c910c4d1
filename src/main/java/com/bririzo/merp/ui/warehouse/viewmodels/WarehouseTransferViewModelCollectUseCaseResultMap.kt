/*
 * Adapts a flow of UiState into a flow of bare values; each collection wraps the downstream
 * collector in the unwrapping collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarehouseTransferViewModelCollectUseCaseResultMap<T>(
    private val flow: Flow<UiState<T>>
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(WarehouseTransferViewModelCollectUseCaseResultCollector<T>(collector))
    }
}
