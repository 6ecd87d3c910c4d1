/*
 * Shows or hides the fragment's ownerButton according to each emitted Boolean.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class OwnerButtonVisibilityCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.ownerButton.isVisible = value
    }
}
