/*
 * Mirrors each Boolean the collected flow emits onto whether the fragment's addBoxesBeforeCluster
 * is enabled.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AddBoxesBeforeClusterEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.addBoxesBeforeCluster.isEnabled = value
    }
}
