/*
 * Runs onViewCreated5Block while the fragment's view exists, and streams
 * enableReusablePackagesCluster values into a supplied collector.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private fun BaseWarehouseSettingsFragment.launchOnCreated5(fragment: FieldSettingsFragment) {
    viewLifecycleOwner.lifecycleScope.launch {
        // The block is cancelled once the view lifecycle is destroyed.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            onViewCreated5Block(fragment)
        }
    }
}

private suspend fun BaseWarehouseSettingsFragment.repeatEnableReusablePackagesClusterCollection(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // This does not return until the view is destroyed, so the caller's coroutine waits that long.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.enableReusablePackagesCluster.collect(collector)
    }
}
