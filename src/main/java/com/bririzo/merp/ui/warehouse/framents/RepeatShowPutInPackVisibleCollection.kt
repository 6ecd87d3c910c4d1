/*
 * Feeds showPutInPackVisible into a fresh collector while the view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Suspends until the view lifecycle is destroyed.
 */
private suspend fun BaseWarehouseSettingsFragment.repeatShowPutInPackVisibleCollection(warehouseSettingsFragment: WarehouseSettingsFragment) = viewLifecycleOwner.repeatOnLifecycle(
    Lifecycle.State.CREATED
) {
    warehouseSettingsFragment.viewModel.showPutInPackVisible.collect(ShowPutInPackVisibleCollector(warehouseSettingsFragment))
}
