/*
 * Turns a flow of quality check maps into progress pairs of processed count plus one and the total
 * count.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckProcessedCountFlow(
    private val source: Flow<Map<*, QualityCheckData>>
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        // Each collect call collects the source again.
        source.collect(QualityCheckProcessedCountCollector(collector))
    }
}
