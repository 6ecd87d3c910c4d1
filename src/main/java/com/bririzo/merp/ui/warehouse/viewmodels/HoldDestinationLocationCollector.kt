package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * The [HoldDestinationLocationCollector] emits, for each settings value, whether the
 * destination location should be held (kept).
 */
class HoldDestinationLocationCollector(
    private val collector: FlowCollector<Boolean>
): FlowCollector<WarehouseSettings.InternalTransfers> {
    override suspend fun emit(value: WarehouseSettings.InternalTransfers) {
        // Equal values are passed on again, not dropped; this suspends until downstream accepts,
        // so the source waits too.
        collector.emit(value.holdDestinationLocation)
    }
}
