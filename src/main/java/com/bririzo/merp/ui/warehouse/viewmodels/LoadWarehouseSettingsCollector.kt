/*
 * Passes load states to a downstream collector, replacing the payload of each Success with a merge
 * of the loaded settings and the view model's warehouseSettingsValue; every non-Success state goes
 * through unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.scan.util.mergeWarehouseSettings
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

internal class LoadWarehouseSettingsCollector(
    private val collector: FlowCollector<UiState<WarehouseSettings.Warehouse>>,
    private val viewModel: WarehouseSettingsViewModel
) : FlowCollector<UiState<WarehouseSettings.Warehouse>> {
    override suspend fun emit(value: UiState<WarehouseSettings.Warehouse>) {
        // Successful loads are merged with the settings already held by the view model
        val valueToEmit = when (value) {
            is UiState.Success -> {
                // warehouseSettingsValue is read anew on each emission, not captured at
                // construction, so each merge uses what the view model holds at that moment.
                UiState.Success(mergeWarehouseSettings(value.value, viewModel.warehouseSettingsValue))
            }

            else -> {
                value
            }
        }

        collector.emit(valueToEmit)
    }
}
