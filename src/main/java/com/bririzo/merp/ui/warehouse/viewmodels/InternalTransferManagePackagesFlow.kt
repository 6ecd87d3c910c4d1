/*
 * Turns a flow of internal-transfer settings into a flow of their managePackages flags. It does
 * this by collecting the upstream flow through the manage-packages collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InternalTransferManagePackagesFlow(
    private val upstream: Flow<(WarehouseSettings.InternalTransfers)>
) : Flow<(Boolean)> {
    override suspend fun collect(collector: FlowCollector<(Boolean)>) {
        // Flags come out in upstream order, and collection ends when the upstream flow ends.
        upstream.collect(com.bririzo.merp.ui.warehouse.viewmodels.InternalTransferManagePackagesCollector<Any>(collector))
    }
}
