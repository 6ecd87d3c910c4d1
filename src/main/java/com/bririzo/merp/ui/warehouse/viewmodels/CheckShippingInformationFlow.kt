/*
 * Exposes the checkShippingInformation flag of each warehouse settings value as a cold Boolean
 * flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckShippingInformationFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits in the collecting coroutine, so upstream waits while each flag is handled.
        upstream.collect { value ->
            collector.emit(value.checkShippingInformation)
        }
    }
}
