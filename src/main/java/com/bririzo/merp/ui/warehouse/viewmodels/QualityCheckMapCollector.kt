/*
 * Converts list results into maps keyed by check id and forwards them downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class QualityCheckMapCollector(
    private val downstream: FlowCollector<UiState<Map<ErpId, QualityCheckData>>>,
) : FlowCollector<UiState<List<QualityCheckData>>> {
    override suspend fun emit(value: UiState<List<QualityCheckData>>) {
        // Only Success is rebuilt; other states are cast and passed through. When ids repeat, the
        // last check in the list is kept.
        downstream.emit(
            if (value is UiState.Success) UiState.Success(value.value.associateBy { it.id })
            else value as UiState<Map<ErpId, QualityCheckData>>,
        )
    }
}
