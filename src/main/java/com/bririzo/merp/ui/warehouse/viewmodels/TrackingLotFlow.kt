/*
 * Maps warehouse settings to their isTrackingLot flag through TrackingLotFlowCollector, emitting
 * one Boolean per warehouse.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrackingLotFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>,
) : Flow<Boolean> {
    /**
     * Every collect re-collects upstream, and nothing is cached between collections.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TrackingLotFlowCollector(collector))
    }
}
