package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.FlowCollector

/**
 * Re-renders [activity]'s view whenever a new [StockPicking] is emitted.
 */
internal class StockPickingCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        // Every emitted picking triggers a full view refresh, with no diffing against the previous
        // value.
        activity.refreshView(value)
    }
}
