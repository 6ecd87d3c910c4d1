/*
 * Passes field visibility values from the view model to a collector for the settings fragment,
 * tied to the base fragment's view lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class FieldSettingsVisibilityLauncher(
    private val baseFragment: BaseWarehouseSettingsFragment,
    private val fragment: FieldSettingsFragment
) {

    // Collects field visibility while the view lifecycle is at least CREATED.
    suspend fun launch() {
        // Collection restarts each time the view lifecycle reaches CREATED again, and launch
        // returns only when that lifecycle is destroyed.
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.fieldsSettingVisibility.collect(
                FieldSettingsVisibilityCollector(fragment)
            )
        }
    }
}
