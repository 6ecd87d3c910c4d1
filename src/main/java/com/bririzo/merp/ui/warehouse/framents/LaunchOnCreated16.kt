package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * The block starts at most once, because a destroyed lifecycle never returns to created.
 */
internal suspend fun BaseWarehouseSettingsFragment.launchOnCreated16(this_: WarehouseSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { this_.collectValidatePickingBatch() }
}
