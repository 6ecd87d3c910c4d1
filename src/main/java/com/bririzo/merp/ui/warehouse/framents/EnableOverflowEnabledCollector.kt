/*
 * Enables or disables the fragment's enableOverflow according to each Boolean the collected flow
 * emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class EnableOverflowEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.enableOverflow.isEnabled = value
    }
}
