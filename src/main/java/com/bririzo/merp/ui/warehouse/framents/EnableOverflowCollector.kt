/*
 * Sets the fragment's enableOverflow checked state to each Boolean value the collected flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class EnableOverflowCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.enableOverflow.isChecked = value
    }
}
