package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Represents a Flow of the setting specifying whether the destination location should be held
 */
class HoldDestinationLocationFlow(
    private val source: Flow<WarehouseSettings.InternalTransfers>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a fresh collection of source; cancelling the collector also stops
        // the source.
        source.collect(HoldDestinationLocationCollector(collector))
    }
}
