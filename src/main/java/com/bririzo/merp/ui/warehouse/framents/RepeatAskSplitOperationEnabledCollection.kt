/*
 * Collects into fragment while the receiver's view lifecycle is at least CREATED; the caller must
 * run it in a coroutine.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun BaseWarehouseSettingsFragment.repeatAskSplitOperationEnabledCollection(fragment: WarehouseSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) { fragment.collectAskSplitOperationEnabled() }
}
