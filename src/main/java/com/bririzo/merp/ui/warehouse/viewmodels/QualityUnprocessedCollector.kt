/*
 * Forwards the first unprocessed check in each emitted map, taken in the map's iteration order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector

class QualityUnprocessedCollector(
    private val downstream: FlowCollector<QualityCheckData>
) : FlowCollector<Map<*, QualityCheckData>> {
    override suspend fun emit(value: Map<*, QualityCheckData>) {
        // An empty or fully processed map emits nothing.
        value.values.firstOrNull { !it.processed }?.let { downstream.emit(it) }
    }
}
