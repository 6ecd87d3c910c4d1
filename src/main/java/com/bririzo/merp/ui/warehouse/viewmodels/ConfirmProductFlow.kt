/*
 * Turns a stream of warehouse field settings into a Boolean flow that carries only each emission's
 * confirmProduct value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfirmProductFlow(
    private val upstream: Flow<WarehouseSettings.Fields>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing is filtered or deduplicated, so a repeated value is emitted again.
        upstream.collect { collector.emit(it.confirmProduct) }
    }
}
