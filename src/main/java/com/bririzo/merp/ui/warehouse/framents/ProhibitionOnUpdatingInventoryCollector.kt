/*
 * Mirrors each Boolean a flow emits onto the checked state of the fragment's
 * prohibitionOnUpdatingInventory checkbox.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ProhibitionOnUpdatingInventoryCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.prohibitionOnUpdatingInventory.isChecked = value
    }
}
