/*
 * Copies each Boolean the flow emits into showPutInPack's checked state, so each emission
 * overwrites the previous one.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ShowPutInPackCollector(
    private val fragment: WarehouseSettingsFragment,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        with(fragment) { showPutInPack.isChecked = value }
    }
}
