/*
 * Starts coroutines that collect settings flows into a warehouse settings fragment's controls. For
 * each new view, repeatOnLifecycle at CREATED starts the collection again, and it is cancelled
 * when that view is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The outer job lives in the fragment's scope, while the inner block follows each view in turn.
 */
fun BaseWarehouseSettingsFragment.launchConfirmSourcePackageCollection(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // Restarting for each new view makes collection write into that view's fresh binding.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectConfirmSourcePackage(settingsFragment)
        }
    }

fun CoroutineScope.launchEnableOverflowCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    baseFragment.viewLifecycleOwner.lifecycleScope.launch {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            // Each time the block restarts, it gets a new EnableOverflowCollector.
            fragment.viewModel.enableOverflow.collect(EnableOverflowCollector(fragment))
        }
    }
}
