/*
 * Adapts a boolean collector to accept settings values, passing on true only when single-scan and
 * confirmation of the source location are both enabled.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ScanSourceLocationCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        collector.emit((value as WarehouseSettings.Fields).run {
            scanSourceLocationOnce && confirmSourceLocation
        })
}
