package com.bririzo.merp.ui.warehouse.framents

/**
 * Emissions go to a collector built fresh for this call.
 */
internal suspend fun launchOnCreated30Block(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.groupLines.collect(GroupLinesCollector(fragment))
