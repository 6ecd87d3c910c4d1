/*
 * Mirrors each Boolean a flow emits onto the checked state of the fragment's autoFillLocation
 * checkbox.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal  class AutoFillLocationCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.autoFillLocation.isChecked = value
    }
}
