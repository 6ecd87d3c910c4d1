package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Runs the block each time the view lifecycle reaches CREATED.
private suspend fun BaseWarehouseSettingsFragment.repeatBlockWhileCreated(
    fragment: WarehouseSettingsFragment,
    block: suspend (WarehouseSettingsFragment) -> Unit
) {
    // When the view is destroyed, the block is cancelled and this call returns.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        block(fragment)
    }
}
