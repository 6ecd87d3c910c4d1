/*
 * Copies each emitted Boolean onto the checked state of the fragment's ownerButton.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class OwnerButtonCheckedCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.ownerButton.isChecked = value
    }
}
