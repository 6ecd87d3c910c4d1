/*
 * Collects the view model's managePackages flow into a ManagePackagesCollector, restarting
 * collection whenever the base fragment's view lifecycle reaches CREATED again.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ManagePackagesLauncher(private val baseFragment: BaseWarehouseSettingsFragment, private val fragment: InternalTransferSettingsFragment) {
   suspend fun start() {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.managePackages.collect(ManagePackagesCollector(fragment))
        }
    }
}
