/*
 * Sends the packing view model's groupLines values to a GroupLinesCollector and suspends the
 * caller until the receiver's view lifecycle is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BaseWarehouseSettingsFragment.collectGroupLines(fragment: PackingSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.groupLines.collect(GroupLinesCollector(fragment))
    }
}
