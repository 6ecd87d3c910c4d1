package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Uses the base fragment's view lifecycle but collects into fragment.
 */
internal suspend fun BaseWarehouseSettingsFragment.repeatHideQtyToReceiveCollection(fragment: WarehouseSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { fragment.collectHideQtyToReceive() }
}
