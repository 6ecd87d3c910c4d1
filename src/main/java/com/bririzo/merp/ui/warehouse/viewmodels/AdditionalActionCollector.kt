/*
 * Collects each additional-action result without reading its value: it shows the finish message
 * for the wave, then asks the screen to start the list activity for the view model's list type.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope

import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.AdditionalActionResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class AdditionalActionCollector(
    private val model: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave,
) : FlowCollector<AdditionalActionResult> {

    override suspend fun emit(result: AdditionalActionResult) {
        showFinishMessage(model, wave)

        // The screen action is emitted in a separately launched coroutine on the view model scope,
        // so emit returns without waiting for that emission.
        model.viewModelScope.launch {
            model._pickingWaveDetailsScreenAction.emit(
                PickingWaveDetailsScreenAction.StartListActivity(model.listType)
            )
        }
    }
}
