/*
 * Collects the view model's picking flow into PickingUiCollector, suspending observe while
 * collection lasts.
 */
package com.bririzo.merp.ui.warehouse.framents

internal class PickingObserver(
    private val fragment: StockPickingDetailsFragment
) {
    suspend fun observe() {
        fragment.viewModel.picking.collect(PickingUiCollector(fragment))
    }
}
