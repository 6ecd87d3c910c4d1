/*
 * Applies each Boolean a flow emits to the fragment's createPackagesButton, enabling the button on
 * true and disabling it on false.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal  class CreatePackagesEnabledCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.createPackagesButton.isEnabled = value
    }
    
}
