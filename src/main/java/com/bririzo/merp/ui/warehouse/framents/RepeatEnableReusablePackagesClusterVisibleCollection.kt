/*
 * Collects enableReusablePackagesClusterVisible from the view model while the view lifecycle is at
 * least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatEnableReusablePackagesClusterVisibleCollection(warehouseSettingsFragment: WarehouseSettingsFragment) = viewLifecycleOwner.repeatOnLifecycle(
    Lifecycle.State.CREATED
) {
    // Each restart builds a new collector, and leaving CREATED cancels collection.
    warehouseSettingsFragment.viewModel.enableReusablePackagesClusterVisible.collect(EnableReusablePackagesClusterVisibleCollector(warehouseSettingsFragment))
}
