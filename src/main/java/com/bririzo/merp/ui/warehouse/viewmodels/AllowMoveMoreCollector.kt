package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * The [AllowMoveMoreCollector] emits, for each settings value, whether moving more is allowed.
 */
class AllowMoveMoreCollector(
    private val collector: FlowCollector<Boolean>
): FlowCollector<WarehouseSettings.InternalTransfers> {
    override suspend fun emit(value: WarehouseSettings.InternalTransfers) {
        // Only this field is forwarded; a change to another transfer setting still emits, possibly
        // repeating a value.
        collector.emit(value.allowMoveMore)
    }
}
