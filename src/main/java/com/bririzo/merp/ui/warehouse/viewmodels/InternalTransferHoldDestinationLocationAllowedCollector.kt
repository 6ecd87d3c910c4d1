/*
 * Turns each internal-transfer settings value into one Boolean saying whether holding the
 * destination location is allowed, and passes it on to the wrapped collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

public class InternalTransferHoldDestinationLocationAllowedCollector<T>(
    private val collector: FlowCollector<(Boolean)>
) : FlowCollector<T> {
    /**
     * Example: a server older than v11 always gets true, whatever the settings. Each value must be
     * an InternalTransfers object, or the cast throws.
     */
    override suspend fun emit(value: T) {
        // False only on servers v11+ with moving multiple products enabled
        return collector.emit(!ErpService.getInstance().isV11AndHigher ||
                !(value as WarehouseSettings.InternalTransfers).moveMultipleProducts)
    }
}
