package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Represents a Flow of the setting specifying whether moving more is allowed
 */
class AllowMoveMoreFlow(
    private val source: Flow<WarehouseSettings.InternalTransfers>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Cold and unshared: two collectors mean two independent collections of the settings
        // source.
        source.collect(AllowMoveMoreCollector(collector))
    }
}
