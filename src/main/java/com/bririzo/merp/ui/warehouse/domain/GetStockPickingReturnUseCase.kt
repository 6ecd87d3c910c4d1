/*
 * Builds a cold flow that fetches return-picking data for one picking and reports it as UI states.
 * Each collection emits loading first, then either a success holding the StockReturnPicking or the
 * shared error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockReturnPicking
import com.bririzo.merp.ui.warehouse.repositories.ReturnRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPickingReturnUseCase(
    val returnRepository: ReturnRepository
) {
    operator fun invoke(
        pickingId: ErpId,
        isV18AndHigher: Boolean
    ): Flow<UiState<StockReturnPicking>> {
        return flow {
            emit(UiState.loading)

            // The picking id reaches the repository only inside this record, under the key
            // "picking_id".
            val params = ErpRecord().apply {
                put("picking_id", pickingId)
            }
            val result = returnRepository.getStockReturnPickingData(
                values = params,
                isV18AndHigher = isV18AndHigher
            )
            // Any Try.Error becomes UiState.error, so the cause is not passed on.
            emit(
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.error
                }
            )
        }
    }
}
