/*
 * Turns each Warehouse from the source flow into a Boolean, and collects the source again on every
 * collect.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AddBoxesWithoutReusablePackagesFlow(private val source: Flow<WarehouseSettings.Warehouse>) : Flow<Boolean> {
    /**
     * The downstream collector is wrapped once per collect call.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(AddBoxesWithoutReusablePackagesFlowCollector(collector))
}
