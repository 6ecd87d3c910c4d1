package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts ErpId states to Unit states so callers only see the outcome, not the id.
 */
class CheckAssignedUserStateCollector(private val collector: FlowCollector<UiState<Unit>>) :
    FlowCollector<UiState<ErpId>> {
    override suspend fun emit(value: UiState<ErpId>) {
        // A successful result is reduced to Success(Unit); other states carry no value and pass through
        val resultValue: UiState<Unit> = if (value is UiState.Success) {
            UiState.Success(Unit)
        } else {
            // The cast is unchecked at runtime; it relies on non-Success states carrying no ErpId.
            @Suppress("UNCHECKED_CAST")
            value as UiState<Unit>
        }

        collector.emit(resultValue)
    }
}
