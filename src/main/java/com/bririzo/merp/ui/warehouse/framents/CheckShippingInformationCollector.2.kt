package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class CheckShippingInformationCollector(private val fragment: WarehouseSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Each emitted value overwrites the switch state, including user changes.
        fragment.checkShippingInformation.isChecked = value
    }
}
