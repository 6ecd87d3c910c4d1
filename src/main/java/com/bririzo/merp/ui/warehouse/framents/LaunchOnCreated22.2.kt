package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun launchOnCreated22(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // Scoped to viewLifecycleOwner rather than the fragment, so collection ends with each
    // destroyed view.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { addBoxesBeforeClusterEnabledBlock(fragment) }
    )
}
