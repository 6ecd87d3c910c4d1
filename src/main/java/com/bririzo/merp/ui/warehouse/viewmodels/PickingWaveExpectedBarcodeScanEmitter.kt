/*
 * Pushes an ExpectedBarcodeScan action into the view model's screen action stream; emit suspends,
 * so call it from a coroutine.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction

class PickingWaveExpectedBarcodeScanEmitter(private val viewModel: PickingWaveDetailsViewModel) {

    suspend fun emit() {
        return viewModel._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ExpectedBarcodeScan()
        )
    }

}
