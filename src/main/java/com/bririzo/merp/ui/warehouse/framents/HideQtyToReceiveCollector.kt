/*
 * Sets the fragment's hideQtyToReceive checked state to each Boolean value the collected flow
 * emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class HideQtyToReceiveCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.hideQtyToReceive.isChecked = value
    }
}
