/*
 * Runs launchOnCreated28Block for fragment while baseFragment's view lifecycle is at least
 * CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun launchOnCreated28(
    baseFragment: BaseWarehouseSettingsFragment, fragment: WarehouseSettingsFragment
) = baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Cancelled once the view lifecycle is destroyed, and this call then returns.
    launchOnCreated28Block(fragment)
}
