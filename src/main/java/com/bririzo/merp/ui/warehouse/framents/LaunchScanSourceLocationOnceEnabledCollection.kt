/*
 * Starts view-lifecycle-bound collections for two settings. scanSourceLocationOnceEnabled drives
 * its checkbox, and allowMoveUnavailableQuantity values are handed to
 * AllowMoveUnavailableQuantityCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchScanSourceLocationOnceEnabledCollection(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectScanSourceLocationOnceEnabled(settingsFragment)
        }
    }

fun CoroutineScope.launchAllowMoveUnavailableQuantityCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // This is launched in the base fragment's view scope, not the receiver scope, so it stops when
    // that view is destroyed while the function returns immediately.
    baseFragment.viewLifecycleOwner.lifecycleScope.launch {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.allowMoveUnavailableQuantity.collect(AllowMoveUnavailableQuantityCollector(fragment))
        }
    }
}
