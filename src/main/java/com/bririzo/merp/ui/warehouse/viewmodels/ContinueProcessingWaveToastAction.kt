/*
 * Emits a toast action with the generic error string into the view model's screen-action stream
 * when run.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction

class ContinueProcessingWaveToastAction(private val viewModel: PickingWaveDetailsViewModel) {
    suspend fun run() {
        viewModel._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ShowToast(R.string.toast_error)
        )
    }

}
