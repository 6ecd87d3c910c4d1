/*
 * Wraps a flow of internal-transfer settings as a flow of Booleans. Nothing runs until it is
 * collected, and then each upstream value goes through the destination-allowed collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InternalTransferHoldDestinationLocationAllowedFlow(
    private val upstream: Flow<(WarehouseSettings.InternalTransfers)>
) : Flow<(Boolean)> {
    override suspend fun collect(collector: FlowCollector<(Boolean)>) {
        // This suspends until the upstream flow completes, and any upstream failure ends this
        // collection too.
        upstream.collect(com.bririzo.merp.ui.warehouse.viewmodels.InternalTransferHoldDestinationLocationAllowedCollector<Any>(collector))
    }
}
