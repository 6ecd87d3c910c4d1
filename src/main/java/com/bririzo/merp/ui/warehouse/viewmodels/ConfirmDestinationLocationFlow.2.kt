package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfirmDestinationLocationFlow(
    private val upstream: Flow<WarehouseSettings.Fields>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emission suspends until the collector finishes, so a slow collector pauses upstream and
        // drops no values.
        upstream.collect { collector.emit(it.confirmDestinationLocation) }
    }
}
