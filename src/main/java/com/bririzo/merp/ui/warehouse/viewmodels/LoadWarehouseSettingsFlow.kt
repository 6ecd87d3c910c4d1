/*
 * Wraps a flow of load states so that each collect routes its emissions through a new
 * LoadWarehouseSettingsCollector, which merges successful results with the view model's settings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadWarehouseSettingsFlow(
    private val flow: Flow<UiState<WarehouseSettings.Warehouse>>,
    private val viewModel: WarehouseSettingsViewModel
) : Flow<UiState<WarehouseSettings.Warehouse>> {
    override suspend fun collect(collector: FlowCollector<UiState<WarehouseSettings.Warehouse>>) {
        flow.collect(LoadWarehouseSettingsCollector(collector, viewModel))
    }
}
