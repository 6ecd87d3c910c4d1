/*
 * Suspends, passing each askSplitOperationEnabled value to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WarehouseSettingsFragment.collectAskSplitOperationEnabled() {
    viewModel.askSplitOperationEnabled.collect(AskSplitOperationEnabledCollector(this))
}
