/*
 * Shows or hides the fragment's enableReusablePackagesCluster to match each Boolean the collected
 * flow emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class EnableReusablePackagesClusterVisibleCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.enableReusablePackagesCluster.isVisible = value
    }
}
