/*
 * Shows or hides packageButton and createPackagesButton together, so a single emitted Boolean
 * drives the visibility of both.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class PackageButtonsVisibilityCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.packageButton.isVisible = value
        fragment.createPackagesButton.isVisible = value
    }
}
