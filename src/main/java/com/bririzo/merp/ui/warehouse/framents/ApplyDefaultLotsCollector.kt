/*
 * Mirrors each Boolean emitted by the collected flow onto the checked state of the fragment's
 * applyDefaultLots.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ApplyDefaultLotsCollector(
    private val fragment: WarehouseSettingsFragment,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        with(fragment) { applyDefaultLots.isChecked = value }
    }
}
