package com.bririzo.merp.ui.warehouse.framents

/**
 * Builds a new collector on each call, so no collector state carries across calls.
 */
internal suspend fun launchOnCreated29Block(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.changeLots.collect(ChangeLotsCollector(fragment))
