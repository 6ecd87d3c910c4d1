/*
 * Shows or hides the fragment's showPutInPack according to each Boolean the collected flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class ShowPutInPackVisibleCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.showPutInPack.isVisible = value
    }
}
