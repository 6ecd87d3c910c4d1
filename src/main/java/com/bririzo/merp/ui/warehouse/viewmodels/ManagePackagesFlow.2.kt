package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ManagePackagesFlow(private val flow: Flow<WarehouseSettings.Fields>, private val viewModel: FieldSettingsViewModel) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // viewModel.stockPickingZone is read on each emission and is not observed, so a zone
        // change alone emits nothing until flow emits again.
        flow.collect { fields ->
            // Off in cluster picking when reusable cluster packages are enabled
            collector.emit(fields.managePackages && (viewModel.stockPickingZone != StockPickingZone.CLUSTER_PICKING || !fields.enableReusablePackagesCluster))
        }
    }
}
