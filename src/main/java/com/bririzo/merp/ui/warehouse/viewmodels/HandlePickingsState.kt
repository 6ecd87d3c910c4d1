/*
 * Stores each stock pickings state, success or not, as is, replacing the view model's previous
 * value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.util.UiState

internal fun PickingWaveDetailsViewModel.handlePickingsState(
    state: UiState<PickingWaveStockPickingsData>
) {
    _pickingWaveStockPickingsData.value = state
}
