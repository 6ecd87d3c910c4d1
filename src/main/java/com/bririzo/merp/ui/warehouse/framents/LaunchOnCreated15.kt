package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Uses the base fragment's view lifecycle but collects into this_.
 */
internal suspend fun BaseWarehouseSettingsFragment.launchOnCreated15(this_: WarehouseSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { this_.collectHideQtyToReceive() }
}
