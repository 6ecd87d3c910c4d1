/*
 * Reacts to each list of stock picking types by syncing the stored Ventor filter settings with the
 * batch picking filter the user chose. It reads the saved settings and compares the wave filter
 * stored for the view model's list type with one built from the chosen filter. It writes only when
 * the two differ. A write serialises the updated settings to JSON, saves them in local preferences
 * and then passes the same JSON to the view model's updateVentorFilterSettings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.VentorFilter
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings.StockPickingWaveFilter
import com.bririzo.merp.ui.warehouse.model.applyStockPickingWaveFilter
import com.bririzo.merp.ui.warehouse.model.stockPickingWaveFilterByListType
import com.bririzo.merp.ui.warehouse.model.toJson

import kotlinx.coroutines.flow.FlowCollector

internal class BatchPickingFilterCollector(
    private val viewModel: BatchListViewModel,
    private val batchPickingFilter: BatchPickingFilter,
) : FlowCollector<List<StockPickingType>> {
    override suspend fun emit(stockPickingTypes: List<StockPickingType>) {
        // With nothing stored, default settings are used so the comparison below still runs.
        val ventorFilterSettings =
            viewModel.preferencesRepository.getVentorFilterSettings(stockPickingTypes)
                ?: VentorFilterSettings()

        val currentStockPickingWaveFilter: StockPickingWaveFilter? =
            ventorFilterSettings.stockPickingWaveFilterByListType(viewModel.listType)
        val selectedStockPickingWaveFilter =
            StockPickingWaveFilter.fromBatchPickingFilter(batchPickingFilter)

        if (selectedStockPickingWaveFilter != currentStockPickingWaveFilter) {
            val ventorFilterSettingsUpdate = ventorFilterSettings.applyStockPickingWaveFilter(
                listType = viewModel.listType,
                stockPickingWaveFilter = selectedStockPickingWaveFilter
            )
            // A null result from applying the filter means nothing is saved or sent.
            if (ventorFilterSettingsUpdate != null) {
                val ventorFilterJson = (
                    VentorFilter.fromVentorFilterSettings(
                        ventorFilterSettingsUpdate,
                        stockPickingTypes,
                    )
                ).toJson()
                viewModel.preferencesRepository
                    .setVentorFilterSettings(ventorFilterSettingsJson = ventorFilterJson)

                viewModel.updateVentorFilterSettings(ventorFilterSettings = ventorFilterJson)
            }
        }
    }
}
