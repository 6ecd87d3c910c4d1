package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class OwnerButtonVisibilityCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Each emission replaces the current visibility, so the latest value decides it.
        fragment.ownerButton.isVisible = value
    }
}
