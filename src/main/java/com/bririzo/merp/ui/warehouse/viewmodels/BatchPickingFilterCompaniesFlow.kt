/*
 * Wraps a BatchPickingFilter flow as a flow of company sets, working like a map operator built on
 * BatchPickingFilterCompaniesCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterCompaniesFlow(private val upstream: Flow<BatchPickingFilter>) :
    Flow<Set<ErpId>?> {
    override suspend fun collect(collector: FlowCollector<Set<ErpId>?>) {
        // Each collect call starts a new collection of upstream through a fresh wrapper.
        upstream.collect(BatchPickingFilterCompaniesCollector(collector))
    }
}
