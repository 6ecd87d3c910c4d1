/*
 * Feeds every defaultBatchMenu value from the view model into a DefaultBatchCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun defaultBatchMenuBlock(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.defaultBatchMenu.collect(DefaultBatchCollector(fragment))
