/*
 * Shows or hides the fragment's applyDefaultLots, following each Boolean emitted by the collected
 * flow.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class ApplyDefaultLotsVisibleCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.applyDefaultLots.isVisible = value
    }
}
