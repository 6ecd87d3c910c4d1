/*
 * Handles each Boolean result of a validation run for one wave: true passes the wave to
 * ValidateFinishedCollector as a single Unit emission, false asks the view model to reload.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingWave

import kotlinx.coroutines.flow.FlowCollector

internal class ValidateRunUiStateCollector(
    private val model: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave,
) : FlowCollector<Boolean> {
    /**
     * A finished validation announces the wave; any other answer reloads it.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            ValidateFinishedCollector(model, wave).emit(Unit)
        } else {
            model.reloadData()
        }
    }
}
