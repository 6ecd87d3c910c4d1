/*
 * Derives, for each warehouse settings emission, whether the owner, package and destination
 * package fields are visible, combining the settings with the ERP server version and the view
 * model's picking zone. The zone is read at each emission, so a change to it only shows up with
 * the next settings value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.framents.FieldsSettingVisibility
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VisibilityFlow(private val flow: Flow<WarehouseSettings.Fields>, private val model: FieldSettingsViewModel) : Flow<FieldsSettingVisibility> {
    override suspend fun collect(collector: FlowCollector<FieldsSettingVisibility>) {
        this.flow.collect {
            // Server version flags are looked up again for every emission rather than cached.
            val isV11AndHigher = ErpService.getInstance().isV11AndHigher
            val isV14AndHigher = ErpService.getInstance().isV14AndHigher
            val ownerVisibility = isV11AndHigher && it.isTrackingOwner
            val packageVisibility = isV11AndHigher && it.isTrackingPackage
            // Hidden only for cluster picking with reusable packages on v14 and higher
            val isDestPackageVisibility = !isV14AndHigher || model.stockPickingZone != StockPickingZone.CLUSTER_PICKING || !it.enableReusablePackagesCluster
            collector.emit(FieldsSettingVisibility(ownerVisibility, packageVisibility, isDestPackageVisibility))
        }
    }

}
