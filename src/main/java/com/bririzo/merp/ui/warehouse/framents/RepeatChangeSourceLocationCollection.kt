package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

/**
 * Similar to `repeatConfirmSourceLocationCollection`, this suspend function is a launcher that ensures the collection
 * logic is tied to the fragment's view lifecycle. It waits for the fragment's view to be at least
 * in the `CREATED` state before it begins collecting from the ViewModel.
 *
 * @param fragment The `FieldSettingsFragment` that this operation is being performed for.
 */
internal suspend fun BaseWarehouseSettingsFragment.repeatChangeSourceLocationCollection(fragment: FieldSettingsFragment) {
  // This block ensures the coroutine is active only during the view's lifecycle.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // When the view is created, it triggers the `collectChangeSourceLocation` function.
    collectChangeSourceLocation(fragment)
  }
}

private suspend fun BaseWarehouseSettingsFragment.repeatSuggestNextProductClusterPickingCollection(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // Suspends until the view is destroyed, so it must run in its own coroutine.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.suggestNextProductClusterPicking.collect(collector)
    }
}
