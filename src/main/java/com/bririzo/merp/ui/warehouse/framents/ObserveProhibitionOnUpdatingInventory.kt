/*
 * Runs the prohibitionOnUpdatingInventory collection while this fragment's view lifecycle is at
 * least CREATED; the call suspends until that lifecycle is destroyed, and the collection is then
 * cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseWarehouseSettingsFragment.observeProhibitionOnUpdatingInventory(
    fragment: InstantInventorySettingsFragment
) {
    // The receiver's view lifecycle bounds the collection, but the values go to the views of the
    // fragment argument.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.collectProhibitionOnUpdatingInventory()
    }
}
