/*
 * Shows a confirm dialog through the view model's screen-action stream and forwards the user's
 * answer to the producer that created this action.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class ConfirmDialogAction(
    private val viewModel: PickingWaveDetailsViewModel,
    private val confirmDialogData: ConfirmDialogData,
    private val scope: ProducerScope<ConfirmDialogResult>
) {
    suspend fun run() {
        viewModel._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ShowConfirmDialog(confirmDialogData) {
                // `send` suspends, so the callback starts a coroutine; closing the channel
                // afterwards ends the producer after exactly one answer.
                viewModel.viewModelScope.launch {
                    scope.send(it)
                    scope.channel.close()
                }
            }
        )
    }

}
