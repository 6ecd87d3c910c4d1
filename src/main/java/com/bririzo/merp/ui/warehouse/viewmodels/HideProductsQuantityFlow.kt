/*
 * Exposes the hideProductsQuantity flag of an InstantInventory settings flow as a Flow of Boolean
 * by adapting the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HideProductsQuantityFlow(
    private val flow: Flow<WarehouseSettings.InstantInventory>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Re-collects the upstream on every collect call and suspends until that upstream
        // completes.
        flow.collect(HideProductsQuantityCollector(collector))
    }
}
