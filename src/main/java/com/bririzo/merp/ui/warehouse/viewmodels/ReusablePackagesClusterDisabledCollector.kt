/*
 * Forwards the inverse of enableReusablePackagesCluster for each warehouse settings value to a
 * Boolean collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ReusablePackagesClusterDisabledCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Warehouse> {

    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        // Negated, so an enabled cluster emits false and a disabled one emits true.
        collector.emit(!value.enableReusablePackagesCluster)
    }
}
