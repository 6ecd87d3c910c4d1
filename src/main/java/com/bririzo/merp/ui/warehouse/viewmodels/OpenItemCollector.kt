/*
 * Collector that ignores the emitted StockPicking and, on each emission, asks for the pack
 * operation given at construction to be opened by emitting an OpenItem event.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingEvent

import kotlinx.coroutines.flow.FlowCollector

// Open item collector

class OpenItemCollector(
    private val viewModel: StockPickingDetailsViewModel,
    private val packOperation: PackOperation
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        viewModel._stockPickingEvent.emit(StockPickingEvent.OpenItem(packOperation))
    }
}
