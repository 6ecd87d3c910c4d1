/*
 * Sets the user of a stock picking through the packing repository and reports the outcome as a
 * Flow: loading first, then either success carrying the repository's Boolean or an error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AssignUserUseCase(
    private val repository: PackingRepository
) {

    operator fun invoke(pickingId: ErpId, userId: ErpId): Flow<UiState<Boolean>> = flow {
        emit(UiState.loading)

        val vals = ErpRecord().apply { put("user_id", userId) }

        when (
            val result = repository.updateStockPicking(
                pickingId,
                vals,
            )
        ) {
            is Try.Success -> {
                emit(UiState.Success(result.value))
            }

            is Try.Error -> {
                // The Try error is dropped here, so collectors cannot tell one failure cause from
                // another.
                emit(UiState.Error())
            }
        }
    }
}
