/*
 * Enables or disables the fragment's multipleBoxesForOneTransfer according to each Boolean the
 * collected flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class MultipleBoxesForOneTransferEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.multipleBoxesForOneTransfer.isEnabled = value
    }
}
