/*
 * Passes on the note of each upstream picking as a plain string.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PickingNoteFlow(private val upstream: Flow<StockPicking?>) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect {
            // Null pickings and null notes are skipped, so nothing is emitted for them.
            it?.note?.let { note ->
                collector.emit(note)
            }
        }
    }
}
