/*
 * Builds a flow that unpacks one package level of a transfer with a single write to the picking
 * through the repository, emitting loading first and then success or error. Servers reporting
 * version 19 or higher take the move-line path, while older servers delete the package level
 * record. Both paths return a Try, which is mapped to a bare UiState.error carrying no detail.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UnpackStockPackageLevelUseCase(private val warehouseTransferRepository: WarehouseTransferRepository) {

    operator fun invoke(
        stockPackageLevel: StockPackageLevel,
        pickingId: ErpId
    ): Flow<UiState<Unit>> {
        return flow {
            emit(UiState.loading)

            // The version check runs inside the flow builder, so it is evaluated each time the
            // flow is collected.
            val result = if (ErpService.getInstance().isV19andHigher){
                unpackPackageLevelOdoo19(stockPackageLevel, pickingId)
            } else {
                unpackPackageLevel(stockPackageLevel, pickingId)
            }

            val state = when (result) {
                is Try.Success -> UiState.Success(Unit)
                is Try.Error -> UiState.error
            }
            emit(state)
        }.withTraceUiState("UnpackStockPackageLevelUseCase.invoke")
    }

    // Clears the result package on each move line instead of deleting the package level
    private suspend fun unpackPackageLevelOdoo19(
        stockPackageLevel: StockPackageLevel,
        pickingId: ErpId,
    ): Try<Boolean> {
        val moveLinesToUnpack = stockPackageLevel.packOperationsForPackages
            ?.takeIf { it.isNotEmpty() }
            ?.map { packOperation -> OE2ManyUpdateOperation(packOperation.id, ErpRecord("result_package_id", false)) }

        return if (moveLinesToUnpack != null) {
            warehouseTransferRepository.updateStockPicking(
                id = pickingId,
                record = ErpRecord("move_line_ids", moveLinesToUnpack)
            )
        } else {
            // Failing here keeps the caller from reporting success when there were no lines to
            // change.
            Try.Error()
        }
    }

    private suspend fun unpackPackageLevel(
        stockPackageLevel: StockPackageLevel,
        pickingId: ErpId
    ): Try<Boolean> {
        // The level's id is wrapped in one delete operation on the picking's
        // package_level_ids_details field.
        return stockPackageLevel.id.notNull().transform {
            warehouseTransferRepository.updateStockPicking(
                id = pickingId,
                record = ErpRecord(
                    "package_level_ids_details",
                    listOf(OE2ManyDeleteOperation(it))
                )
            )
        }
    }
}
