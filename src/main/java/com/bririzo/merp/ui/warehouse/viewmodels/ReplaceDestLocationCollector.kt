/*
 * Sends each settings fields value downstream as just its replaceDestLocation flag; unlike the
 * package collectors, it does not depend on managePackages.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

internal class ReplaceDestLocationCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Fields> {
    override suspend fun emit(value: WarehouseSettings.Fields) {
        downstream.emit(value.replaceDestLocation)
    }
}
