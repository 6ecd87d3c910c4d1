/*
 * Routes a quality-check dialog through the view model and returns its single result on this
 * producer's channel: the show-dialog action is emitted from the view model's scope, and the
 * dialog's callback sends the result and then closes the channel. It must run inside a
 * channel-based flow builder.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.QualityCheckDialogResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<QualityCheckDialogResult>.awaitQualityCheckDialog(model: PickingWaveDetailsViewModel, id: ErpId) {
    model.viewModelScope.launch {
        model._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ShowQualityCheckDialog(id) { dialogResult ->
                this@awaitQualityCheckDialog.launch {
                    // send suspends, so it runs in a coroutine launched on the producer. The close
                    // after it ends awaitClose below, which completes the producer.
                    send(dialogResult)
                    close()
                }
            }
        )
    }
    // Keep the channel open until the dialog delivers its result
    awaitClose()
}
