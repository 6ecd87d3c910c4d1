/*
 * Feeds every groupLines value from the view model into a GroupLinesCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun groupLinesBlock(fragment: WarehouseSettingsFragment) =
    fragment.viewModel.groupLines.collect(GroupLinesCollector(fragment))
