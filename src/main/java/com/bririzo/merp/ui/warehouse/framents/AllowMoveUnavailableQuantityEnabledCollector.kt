/*
 * Turns the fragment's allowMoveUnavailableQuantity on or off for input, following each Boolean
 * the collected flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AllowMoveUnavailableQuantityEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.allowMoveUnavailableQuantity.isEnabled = value
    }
}
