/*
 * Feeds each state emitted by the fragment's stockPickingData flow to a
 * StockPickingStateCollector, suspending while collection runs.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun StockPickingDetailsFragment.collectStockPickingData(): Unit = viewModel.stockPickingData.collect(
    StockPickingStateCollector(this)
)
