/*
 * Collector that ignores the picking it receives and emits the stored start-transfer event to the
 * view model's event flow once per emission, so an upstream that emits twice sends the event
 * twice.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StartTransferEvent

import kotlinx.coroutines.flow.FlowCollector

internal class StartTransferCollector(
    private val viewModel: StockPickingDetailsViewModel,
    private val event: StartTransferEvent
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        viewModel._startTransferEvent.emit(event)
    }
}
