package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Launch this only after the view exists, because it suspends until the view is destroyed.
 */
internal suspend fun launchOnCreated3(
    baseFragment: BaseWarehouseSettingsFragment, fragment: WarehouseSettingsFragment
) = baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Cancelling here stops overFlowEnabled collection together with the view.
    launchOnCreated3Block(fragment)
}
