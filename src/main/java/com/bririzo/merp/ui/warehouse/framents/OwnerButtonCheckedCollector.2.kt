package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class OwnerButtonCheckedCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Each emission overwrites the checked state, replacing whatever the user last selected.
        fragment.ownerButton.isChecked = value
    }

}
