/*
 * Exposes a warehouse settings flow as a boolean flow: collecting it collects the upstream flow
 * through ApplyDefaultLotsCollector, one flag per emission.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ApplyDefaultLotsFlow(
    private val flow: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ApplyDefaultLotsCollector(collector))
    }
}
