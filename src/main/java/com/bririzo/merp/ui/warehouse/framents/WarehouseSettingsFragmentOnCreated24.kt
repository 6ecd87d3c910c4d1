/*
 * Runs showOnCreated24 whenever the view lifecycle reaches CREATED, and cancels it when the view
 * is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.onCreated24(warehouseSettingsFragment: WarehouseSettingsFragment) = viewLifecycleOwner.repeatOnLifecycle(
    Lifecycle.State.CREATED) {
    warehouseSettingsFragment.showOnCreated24()
}
