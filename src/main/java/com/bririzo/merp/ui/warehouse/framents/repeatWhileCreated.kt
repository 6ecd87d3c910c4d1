package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * This call suspends until the view lifecycle is destroyed, so start it in its own coroutine.
 */
suspend fun BaseWarehouseSettingsFragment.repeatWhileCreated(fragment: WarehouseSettingsFragment) {
    // Run the block while the view lifecycle is at least CREATED with
    // `repeatOnLifecycle`. Cancel it once the view is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        repeatWhileCreatedBlock(fragment)
    }
}
