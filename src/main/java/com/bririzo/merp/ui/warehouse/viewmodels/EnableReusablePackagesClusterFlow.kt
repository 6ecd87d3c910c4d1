/*
 * Reduces warehouse settings updates to their enableReusablePackagesCluster flag, emitting one
 * Boolean per update.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnableReusablePackagesClusterFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    /**
     * Each call collects upstream anew, and completion or exceptions from upstream end this flow
     * too.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { value ->
            collector.emit(value.enableReusablePackagesCluster)
        }
    }
}
