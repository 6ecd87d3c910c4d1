/*
 * Turns a stream of stock pickings into a stream of their note text.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StockPickingDetailsNoteFlow(
    private val source: Flow<StockPicking>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Null notes emit nothing, so collectors may see fewer values than the source.
        source.collect { picking ->
            picking.note?.let { collector.emit(it) }
        }
    }
}
