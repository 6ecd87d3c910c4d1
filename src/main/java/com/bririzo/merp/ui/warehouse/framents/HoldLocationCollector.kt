/*
 * Mirrors each Boolean a flow emits onto the checked state of the fragment's holdLocation
 * checkbox.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal  class HoldLocationCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.holdLocation.isChecked = value
    }
}
