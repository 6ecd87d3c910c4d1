package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Runs the created block while the view lifecycle is at least CREATED. */
suspend fun BaseWarehouseSettingsFragment.launchOnCreated6(fragment: WarehouseSettingsFragment) {
    // Suspends until the view is destroyed, so launch it in its own coroutine.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED, createdBlock6(fragment))
}
