package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects the add-boxes-before-cluster flag while the view lifecycle is at least CREATED. */
suspend fun BaseWarehouseSettingsFragment.repeatAddBoxesBeforeClusterCollection(fragment: WarehouseSettingsFragment) {
    // CREATED is left only on destruction, so this block runs once per view.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.addBoxesBeforeCluster.collect(AddBoxesBeforeClusterCollector(fragment))
    }
}
