/*
 * Forwards to an ErpId collector the payload of each success value it receives.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class GenerateLotFlowMapCollector(val collector: FlowCollector<ErpId>):FlowCollector<Any?>{
    // Unwraps the id from a successful result
    override suspend fun emit(value: Any?) {
        // A value other than UiState.Success makes the cast throw ClassCastException; the ErpId
        // type argument is unchecked.
        collector.emit((value as UiState.Success<ErpId>).value)
    }

}
