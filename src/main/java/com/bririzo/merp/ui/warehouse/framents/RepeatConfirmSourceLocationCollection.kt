package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * This suspend function is a higher-level launcher that ensures the collection of flows
 * (like `confirmSourceLocation`) starts only after the fragment's view has been created
 * and until it is destroyed. It uses the `repeatOnLifecycle` API for this purpose.
 *
 * @param fragment The `FieldSettingsFragment` that the setup is for.
 */
internal suspend fun BaseWarehouseSettingsFragment.repeatConfirmSourceLocationCollection(fragment: FieldSettingsFragment) {
  // Use the view lifecycle owner to ensure the collection is scoped to the fragment's view.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Once the view is created, call the collection function to start listening for changes.
    collectConfirmSourceLocation(fragment)
  }
}

/**
 * Launch this only after the view exists, because it suspends until the view is destroyed.
 */
internal suspend fun repeatOverflowEnabledCollection(
    baseFragment: BaseWarehouseSettingsFragment, fragment: WarehouseSettingsFragment
) = baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Cancelling here stops overFlowEnabled collection together with the view.
    collectOverflowEnabled(fragment)
}
