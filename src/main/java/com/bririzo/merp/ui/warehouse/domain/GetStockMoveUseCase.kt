/*
 * Wraps one stock-move load in a cold Flow of UI states for the warehouse screens. Each collection
 * first emits Loading. It then runs loadStockMove once, passing the repository and every flag
 * through, and maps its Try result to Success or Error. The internal repository is also used by
 * this package's extension functions that fetch lots and packagings.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class GetStockMoveUseCase(
    internal val repository: WarehouseTransferRepository
) {

    operator fun invoke(
        pickingId: ErpId,
        packOperation: PackOperation,
        packOperations: List<PackOperation>,
        completePackOperationIds: List<ErpId>,
        isTodoMode: Boolean,
        isConfirmProduct: Boolean,
        isAutoCompleteQty: Boolean,
        isGS1Code: Boolean,
        isApplyDefaultLots: Boolean,
        isTrackingOptionsEnable: Boolean,
        productIncrementedByPackage: Boolean = false,
        weight: Float? = null,
        product: ErpRecord? = null,
        isGroupLines: Boolean = false,
        scanSourceLocationOnce: Boolean = false,
    ): Flow<UiState<StockMoveData>> = flow {
        // Named arguments keep the many Boolean flags, which share one type, from being swapped by
        // position.
        emit(
            loadStockMove(
                packOperation = packOperation,
                repository = repository,
                pickingId = pickingId,
                isAutoCompleteQty = isAutoCompleteQty,
                isGS1Code = isGS1Code,
                isGroupLines = isGroupLines,
                packOperations = packOperations,
                scanSourceLocationOnce = scanSourceLocationOnce,
                completePackOperationIds = completePackOperationIds,
                isTrackingOptionsEnable = isTrackingOptionsEnable,
                isTodoMode = isTodoMode,
                isConfirmProduct = isConfirmProduct,
                weight = weight,
                productIncrementedByPackage = productIncrementedByPackage,
                product = product,
                isApplyDefaultLots = isApplyDefaultLots,
            )
        )
    }.map {
        // A failed load becomes UiState.Error with no arguments, so the cause of the failure does
        // not reach the UI.
        when (it) {
            is Try.Success -> UiState.Success(it.value)
            is Try.Error -> UiState.Error()
        }
    }.onStart {
        // onStart emits Loading before the upstream load runs, so collectors see Loading even when
        // the load fails at once.
        emit(UiState.Loading)
    }.withTraceUiState("GetStockMoveUseCase.invoke")
}
