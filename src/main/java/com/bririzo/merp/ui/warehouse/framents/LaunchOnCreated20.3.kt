package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun launchOnCreated20(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // Returns only when the view lifecycle is destroyed, so at CREATED the block runs once per
    // view.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { launchOnCreated20Block(fragment) }
    )
}
