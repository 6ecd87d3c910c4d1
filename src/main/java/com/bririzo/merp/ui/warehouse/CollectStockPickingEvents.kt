/*
 * Dispatches each emitted picking event through StockPickingEventCollector, suspending while
 * collection runs.
 */
package com.bririzo.merp.ui.warehouse

internal suspend fun StockPickingDetailsActivity.collectStockPickingEvents() {
    viewModel.stockPickingEvent.collect(StockPickingEventCollector(this))
}
