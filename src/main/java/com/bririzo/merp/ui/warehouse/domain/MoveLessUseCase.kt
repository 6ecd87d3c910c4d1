/*
 * Emits a progress state, then updates one stock move so that its move line list is empty. It
 * finishes with success or an error, depending on the repository result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MoveLessUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    operator fun invoke(
        stockMoveId: ErpId
    ): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading(R.string.progress_making_transfer))

        // Clearing the move lines of the stock move
        val newMove = ErpRecord().apply {
            put("move_line_ids", emptyList<Any>())
        }
        val response = warehouseTransferRepository.updateStockMove(stockMoveId, newMove)

        // A failed update becomes UiState.Error with no message resource, so collectors cannot
        // tell failure causes apart.
        emit(
            response.fold(
                onSuccess = { UiState.Success(Unit) },
                onError = { UiState.Error() }
            )
        )
    }.withTraceUiState("MoveLessUseCase.invoke")
}
