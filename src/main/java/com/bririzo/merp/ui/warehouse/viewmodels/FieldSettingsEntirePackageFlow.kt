/*
 * Turns a stream of warehouse field settings into the entire-package flag, one Boolean per
 * upstream value, in order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldSettingsEntirePackageFlow(
    private val upstream: Flow<WarehouseSettings.Fields>
) : Flow<Boolean> {
    /**
     * Each collector starts its own upstream collection, and repeated equal flags are not filtered
     * out.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Forwards the entire-package flag of each field settings update.
        upstream.collect { fields ->
            collector.emit(fields.ventorEntirePackage)
        }
    }
}
