package com.bririzo.merp.ui.warehouse.framents

/**
 * Suspends for as long as the flow emits; each state reaches StockPickingStateCollector.
 */
suspend fun StockPickingDetailsFragment.collectStockPickingData() = viewModel.stockPickingData.collect(
    StockPickingStateCollector(this)
)
