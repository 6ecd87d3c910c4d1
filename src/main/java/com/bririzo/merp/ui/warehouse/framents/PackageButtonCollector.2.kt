package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emission sets the package button's checked state; latest wins.
 */
class PackageButtonCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.packageButton.isChecked = value
    }
}
