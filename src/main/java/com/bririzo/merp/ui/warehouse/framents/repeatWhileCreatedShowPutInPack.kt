package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Returns only after the view lifecycle is destroyed, so give it a coroutine of its own.
 */
suspend fun BaseWarehouseSettingsFragment.repeatWhileCreatedShowPutInPack(fragment: WarehouseSettingsFragment) {
    // Run the collection while the view lifecycle is at least CREATED with
    // `repeatOnLifecycle`. Cancel it once the view is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectShowPutInPack(fragment)
    }
}
