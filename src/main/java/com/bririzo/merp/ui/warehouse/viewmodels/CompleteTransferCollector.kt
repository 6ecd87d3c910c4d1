/*
 * Flow collector that ignores each emitted StockPicking and instead emits a Validate event on the
 * view model's event stream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingEvent

import kotlinx.coroutines.flow.FlowCollector

class CompleteTransferCollector(private val viewModel: StockPickingDetailsViewModel) :
    FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        viewModel._stockPickingEvent.emit(StockPickingEvent.Validate)
    }
}
