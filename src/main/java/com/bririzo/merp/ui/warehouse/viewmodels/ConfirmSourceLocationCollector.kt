/*
 * Lets a Boolean collector accept warehouse settings and passes on only each value's
 * source-location confirmation flag.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ConfirmSourceLocationCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Fields> {
    override suspend fun emit(value: WarehouseSettings.Fields) {
        // Suspends until the wrapped collector takes the flag.
        collector.emit(value.confirmSourceLocation)
    }
}
