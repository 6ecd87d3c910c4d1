/*
 * Sends the packing view model's packAllItems values to a PackAllItemsCollector and suspends the
 * caller until the receiver's view lifecycle is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BaseWarehouseSettingsFragment.collectPackAllItems(fragment: PackingSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.packAllItems.collect(PackAllItemsCollector(fragment))
    }
}
