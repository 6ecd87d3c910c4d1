package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Mirrors every emitted value onto the owner switch; the latest emission wins.
 */
internal class ManageProductOwnerCollector(
    private val fragment: InternalTransferSettingsFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.ownerButton.isChecked = value
    }
}
