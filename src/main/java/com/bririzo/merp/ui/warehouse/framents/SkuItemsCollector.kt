/*
 * Forwards each SkuAndItemsData value from the observed flow to the fragment's card update, making
 * one call per emission.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import kotlinx.coroutines.flow.FlowCollector

internal class SkuItemsCollector(
    private val fragment: StockPickingDetailsFragment
) : FlowCollector<SkuAndItemsData> {
    override suspend fun emit(value: SkuAndItemsData) {
        fragment.updateCardSkuAndItemsData(value)
    }
}
