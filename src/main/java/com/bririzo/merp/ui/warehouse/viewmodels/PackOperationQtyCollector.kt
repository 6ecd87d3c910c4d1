package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import kotlinx.coroutines.flow.FlowCollector

class PackOperationQtyCollector(private val model: PackingProcessingViewModel) : FlowCollector<Unit> {
    /**
     * Each Unit is only a signal; older servers never reload here.
     */
    override suspend fun emit(value: Unit) {
        // Reload the picking only on server version 17 and higher
        if (ErpService.getInstance().isV17AndHigher) {
            model.reloadPicking()
        }
    }
}
