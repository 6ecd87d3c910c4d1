/*
 * Passes the holdSourceLocation flag of each internal-transfer settings value to the wrapped
 * Boolean collector, one emission per value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

public class InternalTransferHoldSourceLocationCollector<T>(
    private val collector: FlowCollector<(Boolean)>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not an InternalTransfers object makes the cast throw.
        return collector.emit((value as WarehouseSettings.InternalTransfers).holdSourceLocation)
    }
}
