package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow used by [WarehouseTransferViewModel.resetQty] that maps every
 * [UiState] of [upstream] to its [LoadingState].
 */
internal class ResetQtyLoadingStateFlow(
    private val upstream: Flow<UiState<*>>
) : Flow<LoadingState> {
    /**
     * Nothing runs until collect, and each collector starts a new collection of upstream.
     */
    override suspend fun collect(collector: FlowCollector<LoadingState>) {
        upstream.collect(ResetQtyLoadingStateCollector(collector))
    }
}
