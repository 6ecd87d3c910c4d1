/*
 * Suspends while collecting the apply-default-lots-enabled flow, passing each value to its
 * collector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun applyDefaultLotsEnabledBlock(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.applyDefaultLotsEnabled.collect(ApplyDefaultLotsEnabledCollector(fragment))
}
