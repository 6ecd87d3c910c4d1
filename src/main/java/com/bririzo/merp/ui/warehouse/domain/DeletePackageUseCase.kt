/*
 * Deletes a package through the warehouse repository and reports progress as a flow of UI states:
 * Loading first, then Success with the repository's Boolean or an Error. One overload deletes the
 * package by id. The other writes a to-many delete of the package into a pack operation's
 * result_package_id field. Each flow carries its own trace label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeletePackageUseCase(
    private val repository: WarehouseTransferRepository
) {
    operator fun invoke(packageId: ErpId): Flow<UiState<Boolean>> = flow {
        emit(UiState.Loading())
        // Any Try.Error becomes an Error state with no cause attached.
        val value = when (val result = repository.deletePackage(packageId)) {
            is Try.Success -> UiState.Success(result.value)
            is Try.Error -> UiState.Error()
        }
        emit(value)
    }.withTraceUiState("DeletePackageUseCase.invoke(ErpId)")

    operator fun invoke(
        packageId: ErpId,
        packOperationId: ErpId
    ): Flow<UiState<Boolean>> = flow {
        emit(UiState.Loading())
        // The record carries only this one field for the pack operation update.
        val packUpdateRecord = ErpRecord().apply {
            put(
                "result_package_id",
                OE2ManyDeleteOperation(packageId
                )
            )
        }
        val value = when (val result = repository.updatePackOperation(packOperationId, packUpdateRecord)) {
            is Try.Success -> UiState.Success(result.value)
            is Try.Error -> UiState.Error()
        }
        emit(value)
    }.withTraceUiState("DeletePackageUseCase.invoke(ErpId, ErpId)")
}
