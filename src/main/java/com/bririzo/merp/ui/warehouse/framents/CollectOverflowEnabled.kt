/*
 * Feeds every overFlowEnabled value from the view model into an EnableOverflowEnabledCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun collectOverflowEnabled(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.overFlowEnabled.collect(EnableOverflowEnabledCollector(fragment))
