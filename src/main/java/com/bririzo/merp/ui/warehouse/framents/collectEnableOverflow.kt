/*
 * Streams the view model's enableOverflow values into a collector bound to the fragment, scoped to
 * the view lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.collectEnableOverflow(instance: PackingSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        val dataFlow = instance.viewModel.enableOverflow
        // A new collector instance is created each time the block restarts.
        val function = EnabledOverflowCollector(instance)
        dataFlow.collect(function)
    }
}
