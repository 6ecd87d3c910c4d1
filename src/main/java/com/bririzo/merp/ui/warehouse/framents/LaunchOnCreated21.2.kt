package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun launchOnCreated21(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // The view lifecycle leaves CREATED only on DESTROYED, so collection is never paused and
    // restarted.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { applyDefaultLotsEnabledBlock(fragment) }
    )
}
