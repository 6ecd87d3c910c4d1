/*
 * Sets the fragment's showProductInformation checked state to each Boolean value the collected
 * flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class ShowProductInformationCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.showProductInformation.isChecked = value
    }
}
