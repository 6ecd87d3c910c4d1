/*
 * Emits the start-list-activity screen action for the current list type in the caller's coroutine,
 * without launching a new one.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction

internal class StartListEmitter(
    private val model: PickingWaveDetailsViewModel,
) {
    suspend fun run() {
        model._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.StartListActivity(model.listType)
        )
    }
}
