/*
 * Lists the actions the batch list screen sends to its fragment: start a transfer, print a wave,
 * refresh the list, or ask about taking over a wave.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

sealed interface BatchListScreenAction {
    data class StartTransfer(
        val waveId: ErpId,
        val state: StockPickingWaveState,
    ) : BatchListScreenAction

    data class PrintWave(val wave: StockPickingWave) : BatchListScreenAction
    data object RefreshList : BatchListScreenAction

    /**
     * The receiver calls exactly one of the two callbacks depending on the user's answer, so
     * whatever sent the action decides what assigning or cancelling does.
     */
    data class AssignWaveToCurrentUserDialog(
        val currentResponsible: ErpIdPair,
        val onAssign: () -> Unit,
        val onCancel: () -> Unit,
    ) : BatchListScreenAction
}
