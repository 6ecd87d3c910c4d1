/*
 * Wraps a list-result flow so each collector receives map results. The conversion runs lazily on
 * every collect, through a QualityCheckMapCollector placed around the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class QualityCheckMapFlow(
    private val upstream: Flow<UiState<List<QualityCheckData>>>,
) : Flow<UiState<Map<ErpId, QualityCheckData>>> {
    override suspend fun collect(collector: FlowCollector<UiState<Map<ErpId, QualityCheckData>>>) {
        upstream.collect(
            QualityCheckMapCollector(collector),
        )
    }
}
