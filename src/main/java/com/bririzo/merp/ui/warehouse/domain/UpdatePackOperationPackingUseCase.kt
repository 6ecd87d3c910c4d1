/*
 * Sets the done quantity of one pack operation through PackingRepository, emitting Loading and
 * then Success(Unit) or Error as the update result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePackOperationPackingUseCase(private val repository: PackingRepository) {

    operator fun invoke(id: ErpId, qty: Float): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading)
        // The record holds only the qty_done field, so only that value is sent for the given id.
        val record = ErpRecord().apply {
            put("qty_done", qty)
        }
        val updateResult = repository.updatePackOperation(id, record)
        emit(
            when (updateResult) {
                is Try.Success -> UiState.Success(Unit)
                is Try.Error -> UiState.Error()
            }
        )
    }
}
