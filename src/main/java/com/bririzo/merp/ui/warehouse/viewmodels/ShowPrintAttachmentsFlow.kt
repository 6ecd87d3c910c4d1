/*
 * Projects each warehouse settings value onto its showPrintAttachments flag as a Boolean flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowPrintAttachmentsFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing is deduplicated, so identical flags from consecutive settings values are all
        // emitted.
        upstream.collect { value ->
            collector.emit(value.showPrintAttachments)
        }
    }
}
