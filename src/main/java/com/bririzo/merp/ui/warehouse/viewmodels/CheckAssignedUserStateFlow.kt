/*
 * Adapts a stream of `UiState<ErpId>` into `UiState<Unit>` by wrapping each downstream collector,
 * so the conversion runs lazily and separately for every collection of this flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckAssignedUserStateFlow(private val source: Flow<UiState<ErpId>>) : Flow<UiState<Unit>> {
    override suspend fun collect(collector: FlowCollector<UiState<Unit>>) {
        val checkAssignedUserStateCollector = CheckAssignedUserStateCollector(collector)
        source.collect(checkAssignedUserStateCollector)
    }
}
