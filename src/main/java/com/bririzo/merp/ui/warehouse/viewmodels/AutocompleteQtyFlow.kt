/*
 * Maps each warehouse settings value to its autocompleteQty flag, emitting one Boolean per
 * upstream value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutocompleteQtyFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect restarts upstream, and repeated equal flags are emitted again.
        upstream.collect { value ->
            collector.emit(value.autocompleteQty)
        }
    }
}
