/*
 * Maps each settings fields value to one boolean sent downstream. The result is true only when
 * requireDestPackage and managePackages are both true, so true with false gives false.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

internal class RequireDestPackageCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Fields> {
    // Destination package requirement only applies when packages are managed.
    override suspend fun emit(value: WarehouseSettings.Fields) {
        downstream.emit(value.requireDestPackage && value.managePackages)
    }
}
