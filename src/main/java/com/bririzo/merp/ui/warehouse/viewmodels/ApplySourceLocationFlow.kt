package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Represents a Flow of the setting specifying whether the source location should be applied
 */
class ApplySourceLocationFlow(
    private val source: Flow<WarehouseSettings.InternalTransfers>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // No buffering or conflation: one Boolean per settings value, in the order the source
        // emits them.
        source.collect(ApplySourceLocationCollector(collector))
    }
}
