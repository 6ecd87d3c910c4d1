package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BaseWarehouseSettingsFragment.collectConfirmSourcePackage(fragment: PackingSettingsFragment) {
    // A new collector is built each time this block starts collecting.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.confirmSourcePackage.collect(ConfirmSourcePackageCollector(fragment))
    }
}
