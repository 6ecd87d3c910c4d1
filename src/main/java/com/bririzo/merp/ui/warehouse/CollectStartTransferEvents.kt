/*
 * Launches each emitted transfer event's activity through StartTransferEventCollector, suspending
 * while collection runs.
 */
package com.bririzo.merp.ui.warehouse

internal suspend fun StockPickingDetailsActivity.collectStartTransferEvents() {
    viewModel.startTransferEvent.collect(StartTransferEventCollector(this))
}
