/*
 * Lets a LoadingState collector consume a UiState flow by converting each value as it arrives.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [UiState] to its [LoadingState] for [WarehouseTransferViewModel.resetQty].
 */
internal class ResetQtyLoadingStateCollector(
    private val collector: FlowCollector<LoadingState>
) : FlowCollector<UiState<*>> {
    /**
     * Nothing is buffered or filtered, so each UiState produces exactly one LoadingState, in the
     * same order.
     */
    override suspend fun emit(uiState: UiState<*>) {
        collector.emit(uiState.asLoadingState())
    }
}
