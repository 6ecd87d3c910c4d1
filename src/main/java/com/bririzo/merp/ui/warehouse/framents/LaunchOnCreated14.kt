package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collection is cancelled when the view is destroyed, and only then does this return.
 */
internal suspend fun BaseWarehouseSettingsFragment.launchOnCreated14(this_: WarehouseSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { this_.collectAskSplitOperationEnabled() }
}
