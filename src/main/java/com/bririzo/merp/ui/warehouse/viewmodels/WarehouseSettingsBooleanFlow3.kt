/*
 * Turns a stream of warehouse settings into a Boolean flow by passing each upstream emission
 * through a wrapping collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarehouseSettingsBooleanFlow3(
    private val source: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects source anew, with the downstream collector wrapped rather
        // than used directly.
        source.collect(WarehouseSettingsBooleanFlow3Collector(collector))
    }
}
