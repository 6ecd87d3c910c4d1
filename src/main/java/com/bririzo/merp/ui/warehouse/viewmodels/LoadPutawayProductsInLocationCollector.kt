/*
 * Turns a list of putaway rules into a screen action carrying their products.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPutawayRule

import kotlinx.coroutines.flow.FlowCollector

class LoadPutawayProductsInLocationCollector(
    private val viewModel: QuickInfoViewModel
): FlowCollector<List<StockPutawayRule>> {
    override suspend fun emit(value: List<StockPutawayRule>) {
        // Rules whose product is null are skipped; the flag is left at its default, unlike the
        // out-location collector.
        viewModel._quickInfoScreenAction.emit(QuickInfoScreenAction.OpenPutawayProductsInLocationScreen(
            value.mapNotNull { it.product }
        ))
    }

}
