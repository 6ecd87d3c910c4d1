/*
 * Ties block13 for the given fragment to this fragment's view lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseWarehouseSettingsFragment.launchOnCreated13(fragment: WarehouseSettingsFragment) {
    // The block starts at CREATED and is cancelled below it, and this call returns only once the
    // lifecycle is DESTROYED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { block13(fragment) }
}
