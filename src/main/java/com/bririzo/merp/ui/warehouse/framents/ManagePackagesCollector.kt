package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors every emitted value onto the packages switch; the latest emission wins.
 */
internal class ManagePackagesCollector(
    private val fragment: InternalTransferSettingsFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.packageButton.isChecked = value
    }
}
