/*
 * Suspends while collecting the apply-default-lots-visible flow, passing each value to its
 * collector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun applyDefaultLotsVisibleBlock(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.applyDefaultLotsVisible.collect(ApplyDefaultLotsVisibleCollector(fragment))
}
