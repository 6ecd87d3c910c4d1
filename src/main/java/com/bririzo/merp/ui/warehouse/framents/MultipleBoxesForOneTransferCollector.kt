/*
 * Sets the fragment's multipleBoxesForOneTransfer checked state to each Boolean the flow emits, so
 * the latest value wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class MultipleBoxesForOneTransferCollector(
    private val fragment: WarehouseSettingsFragment,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        with(fragment) { multipleBoxesForOneTransfer.isChecked = value }
    }
}
