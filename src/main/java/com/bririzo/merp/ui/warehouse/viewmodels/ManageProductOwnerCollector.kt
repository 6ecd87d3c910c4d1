/*
 * Maps each internal-transfers settings value to its manageProductOwner flag and passes that to
 * the downstream Boolean collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ManageProductOwnerCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.InternalTransfers> {
    override suspend fun emit(value: WarehouseSettings.InternalTransfers) {
        // Emits once per upstream value, with no filtering of repeats.
        downstream.emit(value.manageProductOwner)
    }
}
