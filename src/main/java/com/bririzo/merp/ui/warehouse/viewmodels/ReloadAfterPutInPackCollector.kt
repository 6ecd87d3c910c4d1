/*
 * Reloads the view model's data after every put-in-pack result, whatever that result holds.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.remote.PutInPackResult
import kotlinx.coroutines.flow.FlowCollector

class ReloadAfterPutInPackCollector(
    private val model: PickingWaveDetailsViewModel
) : FlowCollector<PutInPackResult> {

    override suspend fun emit(value: PutInPackResult) {
        model.reloadData()
    }
}
