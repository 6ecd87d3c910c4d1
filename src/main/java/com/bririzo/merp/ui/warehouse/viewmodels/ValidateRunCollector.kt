/*
 * Collector that calls runValidate once for each Unit the upstream emits. It always passes the
 * wave and operation items given at construction, not values read when the emission arrives.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

import kotlinx.coroutines.flow.FlowCollector

private class ValidateRunCollector(
    private val viewModel: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave,
    private val pickingWaveOperationItems: PickingWaveOperationItems
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.runValidate(
            wave,
            pickingWaveOperationItems
        )
    }
}
