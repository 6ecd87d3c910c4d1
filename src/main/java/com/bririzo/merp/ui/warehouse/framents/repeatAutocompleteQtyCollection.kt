package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects the autocomplete-quantity flag while the view lifecycle is at least CREATED. */
suspend fun BaseWarehouseSettingsFragment.repeatAutocompleteQtyCollection(fragment: WarehouseSettingsFragment) {
    // Tied to the view's owner, so collection stops when the view is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.autocompleteQty.collect(AutocompleteQtyCollector(fragment))
    }
}
