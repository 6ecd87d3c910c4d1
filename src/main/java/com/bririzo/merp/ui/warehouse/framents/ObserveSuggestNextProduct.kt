/*
 * Feeds suggestNextProduct values from the view model into a SuggestNextProductCollector,
 * collecting while the fragment's view exists and stopping when that view is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

private fun BaseWarehouseSettingsFragment.observeSuggestNextProduct(fragment: FieldSettingsFragment) {
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.suggestNextProduct.collect(SuggestNextProductCollector(fragment))
        }
    }
}
