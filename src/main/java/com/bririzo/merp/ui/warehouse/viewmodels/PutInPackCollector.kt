/*
 * Flow collector that refreshes the stock picking details view model after each put-in-pack result
 * arrives.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.remote.PutInPackResult
import kotlinx.coroutines.flow.FlowCollector

internal class PutInPackCollector(
    private val model: StockPickingDetailsViewModel,
    private val productPackaging: ProductPackaging,
) : FlowCollector<PutInPackResult> {

    /**
     * Ignores the result's contents, so each emission repeats the same update using the packaging
     * passed to the constructor.
     */
    override suspend fun emit(value: PutInPackResult) {
        model.updateAfterPutInPack(productPackaging)
    }
}
