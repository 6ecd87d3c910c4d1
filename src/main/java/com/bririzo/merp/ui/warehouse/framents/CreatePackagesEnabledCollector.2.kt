package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emission sets the create-packages button's enabled state; latest wins.
 */
class CreatePackagesEnabledCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.createPackagesButton.isEnabled = value
    }
}
