/*
 * Turns each emission into a ValidateFinished screen action carrying the wave's name.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ValidateFinishedCollector(
    private val model: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // Emitting in a new coroutine on viewModelScope lets emit return before the action is
        // delivered.
        model.viewModelScope.launch {
            model._pickingWaveDetailsScreenAction.emit(
                PickingWaveDetailsScreenAction.ValidateFinished(wave.name ?: "")
            )
        }
    }
}
