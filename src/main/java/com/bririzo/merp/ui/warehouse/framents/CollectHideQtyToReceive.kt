/*
 * Suspends, passing each hideQtyToReceive value to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WarehouseSettingsFragment.collectHideQtyToReceive() {
    viewModel.hideQtyToReceive.collect(HideQtyToReceiveCollector(this))
}
