/*
 * Maps each incoming BatchPickingFilter to its companies set and passes that set on, emitting
 * exactly once per filter received.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterCompaniesCollector(private val downstream: FlowCollector<Set<ErpId>?>) :
    FlowCollector<BatchPickingFilter> {
    override suspend fun emit(value: BatchPickingFilter) {
        // Repeated equal sets are still emitted; this suspends until the downstream collector
        // returns.
        downstream.emit(value.companies)
    }
}
