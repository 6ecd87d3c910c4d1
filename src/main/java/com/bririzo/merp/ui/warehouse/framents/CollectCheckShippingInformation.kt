package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BaseWarehouseSettingsFragment.collectCheckShippingInformation(fragment: PackingSettingsFragment) {
    // Collects while the view exists; returns once its lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.checkShippingInformation.collect(CheckShippingInformationCollector(fragment))
    }
}
