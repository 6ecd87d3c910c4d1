package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * This suspend function is a higher-level launcher. It waits for the fragment's view to be created
 * and then initiates the collection of the `allowCreatingNewPackagesEnabled` flow within a
 * coroutine that is tied to the fragment's view lifecycle.
 *
 * @param fragment The `FieldSettingsFragment` that the operation is for.
 */
internal suspend fun BaseWarehouseSettingsFragment.repeatAllowCreatingNewPackagesEnabledCollection(fragment: FieldSettingsFragment) {
  // Waits for the fragment's view to be at least in the CREATED state.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Once the view is created, this calls the `collectAllowCreatingNewPackagesEnabled` function
    // to start collecting the state from the ViewModel.
    collectAllowCreatingNewPackagesEnabled(fragment)
  }
}

internal suspend fun repeatAddBoxesBeforeClusterEnabledCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // Scoped to viewLifecycleOwner rather than the fragment, so collection ends with each
    // destroyed view.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { addBoxesBeforeClusterEnabledBlock(fragment) }
    )
}
