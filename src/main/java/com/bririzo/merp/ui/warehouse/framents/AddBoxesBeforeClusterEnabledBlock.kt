/*
 * Suspends while collecting the add-boxes-before-cluster flow, passing each value to its
 * collector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun addBoxesBeforeClusterEnabledBlock(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.addBoxesBeforeClusterEnabled.collect(AddBoxesBeforeClusterEnabledCollector(fragment))
}
