/*
 * Exposes a flow of ErpIdPair values from an upstream BatchPickingFilter flow, delegating each
 * element to BatchPickingFilterViewModelSpecialMap2Collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterResponsibleFlow(private val upstream: Flow<BatchPickingFilter>) :
    Flow<ErpIdPair> {
    override suspend fun collect(collector: FlowCollector<ErpIdPair>) {
        // Unlike the other filter flows here, the caller's collector is typed for non-null
        // ErpIdPair values.
        upstream.collect(BatchPickingFilterViewModelSpecialMap2Collector(collector))
    }
}
