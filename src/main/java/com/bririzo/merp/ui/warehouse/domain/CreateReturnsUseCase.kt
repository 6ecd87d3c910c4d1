/*
 * Wraps one repository call that creates a return as a cold Flow of UI states: it emits loading,
 * builds an ErpRecord from the CreateReturnsData fields, passes it with the return type and
 * version provider to the repository, and maps the Try result to success or error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.framents.ReturnType
import com.bririzo.merp.ui.warehouse.repositories.ReturnRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateReturnsUseCase(
    private val returnRepository: ReturnRepository,
    private val versionProvider: OdooVersionProvider
) {
    operator fun invoke(
        returnType: ReturnType,
        data: CreateReturnsData
    ): Flow<UiState<ReturnTransferData>> = flow<UiState<ReturnTransferData>> {
        emit(UiState.loading)
        when (val result = returnRepository.createReturns(returnType, ErpRecord().apply {
            put("location_id", data.locationId)
            put("picking_id", data.pickingId)
            put("product_return_moves", data.productReturnMoves)
        }, versionProvider)) {
            is Try.Success -> {
                emit(UiState.Success(result.value))
            }
            is Try.Error -> {
                // The detail in Try.Error is dropped, so collectors see only the generic error
                // state.
                emit(UiState.error)
            }
        }
    }
}
