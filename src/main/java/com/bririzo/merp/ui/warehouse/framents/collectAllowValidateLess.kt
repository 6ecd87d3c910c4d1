/*
 * Streams the view model's allowValidateLess values into a collector bound to the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.collectAllowValidateLess(instance: PackingSettingsFragment) {
    // This call suspends for as long as the view lifecycle stays at CREATED or above.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        val dataFlow = instance.viewModel.allowValidateLess
        val function = ValidateLessCollector(instance)
        dataFlow.collect(function)
    }
}
