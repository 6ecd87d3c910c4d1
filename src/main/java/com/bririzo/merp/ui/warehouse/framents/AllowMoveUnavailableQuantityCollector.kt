/*
 * Copies each Boolean the collected flow emits into the checked state of the fragment's
 * allowMoveUnavailableQuantity.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AllowMoveUnavailableQuantityCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.allowMoveUnavailableQuantity.isChecked = value
    }
}
