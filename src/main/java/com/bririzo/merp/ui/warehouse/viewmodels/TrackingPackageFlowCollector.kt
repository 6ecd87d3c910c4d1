/*
 * Maps each upstream value to its isTrackingPackage flag and emits it immediately, one Boolean per
 * value; values that are not Warehouse throw.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class TrackingPackageFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val trackingPackage = (value as WarehouseSettings.Warehouse).isTrackingPackage
        downstream.emit(trackingPackage)
    }

}
