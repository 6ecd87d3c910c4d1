package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class PackingSettingsConfirmItemsLauncher(
    private val baseFragment: BaseWarehouseSettingsFragment,
    private val fragment: PackingSettingsFragment
) {
    // Keeps the switch in sync with the view model while the view is at least created
    suspend fun collect() {
        // Uses the view's lifecycle rather than the fragment's, so collection is cancelled
        // whenever the view is destroyed.
        val ownerLifecycle = baseFragment.viewLifecycleOwner
        ownerLifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.confirmItemsBeforePacking.collect(
                ConfirmItemsBeforePackingCollector(fragment)
            )
        }
    }
}
