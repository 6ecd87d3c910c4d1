/*
 * Maps each incoming BatchPickingFilter to its operationTypes set, emitting once per filter with
 * no deduplication or defaulting.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterOperationTypesCollector(private val downstream: FlowCollector<Set<ErpId>?>) :
    FlowCollector<BatchPickingFilter> {
    override suspend fun emit(value: BatchPickingFilter) {
        // Suspends until the downstream collector has handled the set.
        downstream.emit(value.operationTypes)
    }
}
