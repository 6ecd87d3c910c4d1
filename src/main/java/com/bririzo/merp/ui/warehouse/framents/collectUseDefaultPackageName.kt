/*
 * Streams the view model's useDefaultPackageName values into a collector bound to the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.collectUseDefaultPackageName(instance: PackingSettingsFragment) {
    // Uses viewLifecycleOwner rather than the fragment, so collection stops when the view is
    // destroyed even if the fragment lives on.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        val dataFlow = instance.viewModel.useDefaultPackageName
        val function = UseDefaultPackageNameCollector(instance)
        dataFlow.collect(function)
    }
}
