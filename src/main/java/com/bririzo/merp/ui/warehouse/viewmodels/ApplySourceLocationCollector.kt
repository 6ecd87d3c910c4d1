package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * The [ApplySourceLocationCollector] emits, for each settings value, whether the source
 * location should be applied.
 */
class ApplySourceLocationCollector(
    private val collector: FlowCollector<Boolean>
): FlowCollector<WarehouseSettings.InternalTransfers> {
    override suspend fun emit(value: WarehouseSettings.InternalTransfers) {
        // Exceptions thrown downstream propagate back out of this emit and into the source's
        // collection.
        collector.emit(value.applySourceLocation)
    }
}
