/*
 * Collects the given fragment's allowCreatingNewPackages flow into an
 * AllowCreatingNewPackagesCheckedCollector while the receiver's view lifecycle is at least
 * CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatFieldSettingsAllowCreatingNewPackagesCollection(fragment: FieldSettingsFragment) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        // repeatOnLifecycle suspends the caller until DESTROYED, so launch it in its own
        // coroutine.
        fragment.viewModel.allowCreatingNewPackages.collect(AllowCreatingNewPackagesCheckedCollector(fragment))
    }
