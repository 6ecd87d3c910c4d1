package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that, when requested on Odoo 19 and higher, groups the operation items of successful states
 * into entire packages. Any other state is passed on unchanged.
 */
class PickingWaveItemsMapFlow(
    private val flow: Flow<UiState<PickingWaveOperationItems?>>,
    private val isShowEntirePackages: Boolean
) : Flow<UiState<PickingWaveOperationItems>> {

    /**
     * Each collect starts a fresh upstream collection, so every state passes through the grouping
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<UiState<PickingWaveOperationItems>>) {
        flow.collect(PickingWaveItemsMapCollector(collector, isShowEntirePackages))
    }
}
