/*
 * Narrows a flow of check maps to a flow of the next unprocessed check; maps with no unprocessed
 * check yield no emission.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QualityUnprocessedFlow(
    private val source: Flow<Map<*, QualityCheckData>>
) : Flow<QualityCheckData> {
    override suspend fun collect(collector: FlowCollector<QualityCheckData>) {
        source.collect(QualityUnprocessedCollector(collector))
    }
}
