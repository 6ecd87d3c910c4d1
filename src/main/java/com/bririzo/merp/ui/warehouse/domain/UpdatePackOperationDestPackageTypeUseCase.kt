/*
 * Sets the package type on the destination package of a pack operation, found either by its id or
 * by a search domain. Each invoke first checks that the package model exposes package_type_id and
 * otherwise emits a single error state. When it does, the flow emits loading, reads the
 * operation's result_package_id, writes the new type to that package through the packing
 * repository and emits the package id or the error as a UI state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class UpdatePackOperationDestPackageTypeUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val packingRepository: PackingRepository
) {
    operator fun invoke(packOperationId: ErpId, packageTypeId: ErpId): Flow<UiState<ErpId>> =
        // The package type can only be set when the server knows the field
        if (FieldsProvider.getInstance().getFieldsSet(StockQuantPackage.getModel())?.contains("package_type_id") == true) {
            flow<UiState<ErpId>> {
                emit(UiState.loading)

                // Only result_package_id is fetched; notNull guards the case where the operation
                // has no destination package before flatMap attempts the update.
                val dstPackageId = warehouseTransferRepository
                    .getPackOperation(packOperationId, setOf("result_package_id"))
                    .map { it.destinationPackage?.key }.notNull()
                    .flatMap { updatePackageType(it, packageTypeId) }

                emit(dstPackageId.toUiState())
            }.withTraceUiState("UpdatePackOperationDestPackageTypeUseCase.invoke(ErpId, ErpId)")
        } else {
            // In this branch no loading state is emitted, so collectors receive exactly one error.
            flowOf(UiState.error)
        }

    operator fun invoke(packOperationDomain: List<Any>, packageTypeId: ErpId): Flow<UiState<ErpId>> =
        if (FieldsProvider.getInstance().getFieldsSet(StockQuantPackage.getModel())?.contains("package_type_id") == true) {
            flow<UiState<ErpId>> {
                emit(UiState.loading)

                // The limit of 1 means only the first match is used; an empty result gives a null
                // key, which notNull then handles.
                val destinationPackageId = warehouseTransferRepository
                    .getPackOperations(packOperationDomain, setOf("result_package_id"), 1)
                    .map { it.firstOrNull()?.destinationPackage?.key }.notNull()
                    .flatMap { updatePackageType(it, packageTypeId) }

                emit(destinationPackageId.toUiState())
            }.withTraceUiState("UpdatePackOperationDestPackageTypeUseCase.invoke(List<Any>, ErpId)")
        } else {
            flowOf(UiState.error)
        }

    /**
     * On success the package id is returned instead of the update call's own result, so callers
     * get the id of the package that was changed.
     */
    private suspend fun updatePackageType(packageId: ErpId, packageTypeId: ErpId): Try<ErpId> {
        val fieldValue = ErpRecord("package_type_id", packageTypeId)
        return packingRepository.updateStockQuantPackage(packageId, fieldValue).map { packageId }
    }
}
