/*
 * Copies each emitted Boolean onto the checked state of the fragment's createPackagesButton, so
 * the flow, not the button, holds the value.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class CreatePackagesButtonCheckedCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.createPackagesButton.isChecked = value
    }
}
