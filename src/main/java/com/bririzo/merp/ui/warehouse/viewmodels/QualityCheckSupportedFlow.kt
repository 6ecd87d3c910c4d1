/*
 * Turns a flow of quality checks into (id, supported) pairs, one for each emitted check, by
 * routing the source through QualityCheckIdSupportedCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckSupportedFlow(
    private val source: Flow<QualityCheckData>
) : Flow<Pair<ErpId, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<ErpId, Boolean>>) {
        source.collect(QualityCheckIdSupportedCollector(collector))
    }
}
