/*
 * Feeds each allowCreatingNewPackages value from the view model into a
 * CreatePackagesCheckedCollector bound to the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class AllowCreatingNewPackagesLauncher(private val baseFragment: BaseWarehouseSettingsFragment, private val fragment: InternalTransferSettingsFragment) {
   suspend fun start() {
        // Suspends until the view lifecycle is destroyed.
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.allowCreatingNewPackages.collect(CreatePackagesCheckedCollector(fragment))
        }
    }

}
