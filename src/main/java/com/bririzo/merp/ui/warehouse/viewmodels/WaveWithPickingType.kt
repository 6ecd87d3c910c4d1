/*
 * Starts the chain that loads a wave's details. A wave state that is not a success passes straight
 * through; otherwise the picking type is loaded and handed on for the warehouse step.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf

/**
 * Combines a loaded wave with its picking type and warehouse; falls back to
 * empty parts when the wave has no picking type.
 */
suspend fun waveWithPickingType(
    viewModel: PickingWaveDetailsViewModel,
    waveId: ErpId,
    waveState: UiState<StockPickingWave>
): Flow<UiState<*>> {
    if (waveState !is UiState.Success) return flowOf(waveState)

    val picking = waveState.value
    return if (picking.pickingTypeId?.key == null) {
        flowOf(
            UiState.Success(
                Triple(
                    first = picking,
                    second = null,
                    third = null
                )
            )
        )
    } else {
        // flatMapConcat collects each picking-type state's warehouse flow to completion before it
        // handles the next one, so emissions stay in order.
        viewModel.loadPickingType(
            waveId = waveId,
            pickingType = picking.pickingTypeId.key
        ).flatMapConcat { pickingType ->
            pickingTypeWarehouse(viewModel, picking, pickingType)
        }
    }
}
