/*
 * Feeds each emitted picking to StockPickingCollector, which re-renders the activity, suspending
 * while collection runs.
 */
package com.bririzo.merp.ui.warehouse

internal suspend fun StockPickingDetailsActivity.collectPicking() {
    viewModel.picking.collect(StockPickingCollector(this))
}
