/*
 * Turns a stock picking into a flow of UI states: Loading first, then one final state. Confirmed
 * pickings are assigned and partially available ones re-reserved through the repository, then
 * reloaded by the returned id. Any repository failure becomes a generic error, and success
 * requires the resulting picking to be ASSIGNED.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ForceCallPickingUseCase(
    private val repository: WarehouseTransferRepository,
) {
    operator fun invoke(picking: StockPicking): Flow<UiState<StockPicking>> = flow {
        emit(UiState.Loading())

        // A failed call passes its error through unchanged, so getPicking runs only with an id
        // from a successful call.
        suspend fun pickingOf(result: Try<ErpId>): Try<StockPicking> = when (result) {
            is Try.Success -> repository.getPicking(result.value)
            is Try.Error -> result
        }

        suspend fun action(): Try<StockPicking> = when (picking.state) {
            StockPickingState.CONFIRMED -> pickingOf(repository.assignPicking(picking.id))
            StockPickingState.PARTIALLY_AVAILABLE -> pickingOf(repository.rereservePick(picking.id))
            // Pickings in any other state are checked as they are, without reloading
            else -> Try.Success(value = picking)
        }

        val state = when (val result = action()) {
            is Try.Error -> UiState.Error()
            is Try.Success -> {
                // A successful call is not enough: a CONFIRMED picking still not ASSIGNED after
                // assignment yields the not-valid-picking error.
                when (result.value.state) {
                    StockPickingState.ASSIGNED -> UiState.Success(result.value)
                    else -> UiState.Error(R.string.not_valid_picking)
                }
            }
        }
        emit(state)
    }
}
