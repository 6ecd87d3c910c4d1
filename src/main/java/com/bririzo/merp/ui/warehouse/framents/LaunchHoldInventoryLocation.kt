/*
 * Runs the given fragment's hold location collection, scoped to this fragment's view lifecycle
 * rather than the given fragment's.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BaseWarehouseSettingsFragment.launchHoldInventoryLocation(fragment: InstantInventorySettingsFragment) {
    // The collection is cancelled when the view falls below CREATED and restarted when it returns.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.collectHoldInventoryLocation()
    }
}
