/*
 * Suspends while collecting the multiple-boxes-for-one-transfer flow, passing each value to its
 * collector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun multipleBoxesForOneTransferEnabledBlock(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.multipleBoxesForOneTransferEnabled.collect(MultipleBoxesForOneTransferEnabledCollector(fragment))
}
