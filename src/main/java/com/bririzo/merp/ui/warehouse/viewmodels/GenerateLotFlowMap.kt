/*
 * Wraps a flow so that collecting it unwraps each value to an ErpId; every value must already be a
 * UiState.Success, so it relies on upstream filtering such as GenerateLotFlowFilter.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GenerateLotFlowMap(val flow: Flow<Any?>):Flow<ErpId> {
    override suspend fun collect(collector: FlowCollector<ErpId>) {
        flow.collect(GenerateLotFlowMapCollector(collector))
    }

}
