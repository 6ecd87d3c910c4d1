/*
 * Collects showOnlyLotsFromSourceLocation with no lifecycle bound and suspends until the flow
 * completes.
 */
package com.bririzo.merp.ui.warehouse.framents

private suspend fun WarehouseSettingsFragment.showOnlyLots() = viewModel.showOnlyLotsFromSourceLocation.collect(ShowOnlyLotsFromSourceLocationCollector(this))
