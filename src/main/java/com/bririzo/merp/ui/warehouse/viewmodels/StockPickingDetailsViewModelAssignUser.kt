/*
 * Asks, through a dialog event, whether a new user should take over the picking, and answers on
 * the producer's channel. Confirm sends the session user id and then closes the channel; cancel
 * closes it without sending anything.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.StockPickingEvent

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

internal suspend fun StockPickingDetailsViewModel.emitAssignNewUserDialog(
    producerScope: ProducerScope<ErpId>,
    pickingUsername: String?,
    sessionUserId: ErpId
) = with(producerScope) {
    // pickingUsername must not be null, or this throws before any dialog event is emitted.
    val event = StockPickingEvent.AssignNewUserDialog(pickingUsername!!,
        {
            // OK
            launch {
                send(sessionUserId)
                close()
            }
        },
        {
            // Cancel
            launch { close() }
        })

    launch { _stockPickingEvent.emit(event) }
    // Suspends the producer until one of the two callbacks closes the channel.
    awaitClose { }
}
