/*
 * Assigns a user to a stock picking as a cold Flow that emits loading and then one final state. On
 * servers where isV13 is true, it sends user_id through the details repository and maps the Try to
 * success with the returned picking, or to a generic error. Otherwise it completes with success
 * wrapping a picking built from an empty record.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AssignStockPickingUserUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
) {

    /**
     * Nothing runs until the flow is collected, and each collection repeats the version check and
     * the update.
     */
    operator fun invoke(pickingId: ErpId, userId: ErpId): Flow<UiState<StockPicking>> = flow {
        emit(UiState.loading)

        // Before v13 the picking has no user to assign, so an empty picking is reported as success
        val result = if (!ErpService.getInstance().isV13) {
            UiState.Success(StockPicking(ErpRecord()))
        } else {
            // Only user_id is put in the values sent with the update.
            val vals = ErpRecord().apply { put("user_id", userId) }

            when (
                val result: Try<StockPicking> =
                    stockPickingDetailsRepository.updateStockPickingAndGetUpdated(vals, pickingId)
            ) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.error
            }
        }

        emit(result)
    }

}
