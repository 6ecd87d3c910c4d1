/*
 * Pushes a new UiState.Loading into the collector; callable only with a GetStockMoveUseCase in
 * context.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

context(GetStockMoveUseCase)
private suspend fun emitLoading(collector: FlowCollector<UiState<StockMoveData>>) {
    collector.emit(UiState.Loading())
}
