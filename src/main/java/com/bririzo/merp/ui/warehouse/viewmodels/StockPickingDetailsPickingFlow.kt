/*
 * Unwraps each revisioned picking into its plain stock picking, one emission per source value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StockPickingDetailsPickingFlow(
    private val source: Flow<StockPickingDetailsViewModel.RevisionedPicking>
) : Flow<StockPicking> {

    override suspend fun collect(collector: FlowCollector<StockPicking>) {
        // Only the wrapped picking is forwarded; the wrapper itself never reaches collectors.
        source.collect { picking ->
            collector.emit(picking.picking)
        }
    }
}
