package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * An extension function that runs [onViewCreatedBlock21] with the specific [FieldSettingsFragment]
 * whenever the view lifecycle of this fragment is at least CREATED.
 *
 * @param fragment The specific [FieldSettingsFragment] instance to be passed to [onViewCreatedBlock21].
 */
internal suspend fun BaseWarehouseSettingsFragment.launchOnCreated21(fragment: FieldSettingsFragment) {
  // `viewLifecycleOwner` ensures that the coroutine is scoped to the fragment's view lifecycle.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // This block executes when the view is created and runs the
    // `FieldSettingsFragment`'s `onViewCreatedBlock21` function.
    onViewCreatedBlock21(fragment)
  }
}

internal suspend fun repeatApplyDefaultLotsEnabledCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // The view lifecycle leaves CREATED only on DESTROYED, so collection is never paused and
    // restarted.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { applyDefaultLotsEnabledBlock(fragment) }
    )
}
