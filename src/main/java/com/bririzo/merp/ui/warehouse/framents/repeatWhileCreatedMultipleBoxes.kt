package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Suspends until the view lifecycle is destroyed; code after this call in the same coroutine waits
 * until then.
 */
suspend fun BaseWarehouseSettingsFragment.repeatWhileCreatedMultipleBoxes(fragment: WarehouseSettingsFragment) {
    // Run the collection while the view lifecycle is at least CREATED with
    // `repeatOnLifecycle`. Cancel it once the view is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectMultipleBoxesForOneTransfer(fragment)
    }
}
