/*
 * Collector that mirrors each emitted picking-items UiState into the view model: it first updates
 * the loading state derived from that UiState, then stores the UiState itself as the items data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

    // Continue Transfer Processing
    class ContinueTransferProcessingCollector(private val viewModel: StockPickingDetailsViewModel): FlowCollector<UiState<StockPickingItemsData>> {
        override suspend fun emit(value: UiState<StockPickingItemsData>) {
            viewModel._loadingState.update { value.asLoadingState() }
            viewModel._stockPickingItemsData.update { value }
        }
    }
