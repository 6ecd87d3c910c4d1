/*
 * Derives a flow of operations still to pick from a flow of picking-wave item states. Each collect
 * call collects upstream again and wraps the downstream collector in a
 * PickingWaveDetailsOperationsCollector, so each emission is mapped as it arrives and nothing is
 * cached.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PickingWaveDetailsOperationsFlow(
    private val upstream: Flow<UiState<PickingWaveOperationItems>>
) : Flow<UiState<List<TransferOperationItem>?>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<TransferOperationItem>?>>) {
        upstream.collect(PickingWaveDetailsOperationsCollector(collector))
    }
}
