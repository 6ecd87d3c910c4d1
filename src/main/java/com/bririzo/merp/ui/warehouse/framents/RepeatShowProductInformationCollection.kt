/*
 * Collects the view model's showProductInformation flow into a new collector while the view
 * lifecycle stays at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatShowProductInformationCollection(warehouseSettingsFragment: WarehouseSettingsFragment) = viewLifecycleOwner.repeatOnLifecycle(
    Lifecycle.State.CREATED
) {
    // Collection is cancelled once the view is destroyed.
    warehouseSettingsFragment.viewModel.showProductInformation.collect(ShowProductInformationCollector(warehouseSettingsFragment))
}
