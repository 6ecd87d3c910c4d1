/*
 * Sets whether the fragment's applyDefaultLots is enabled from each Boolean emitted by the
 * collected flow.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class ApplyDefaultLotsEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.applyDefaultLots.isEnabled = value
    }
}
