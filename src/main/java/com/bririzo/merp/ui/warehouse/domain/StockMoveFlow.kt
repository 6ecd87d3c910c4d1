/*
 * Runs stockMoveData with every option passed through unchanged and sends its Try result to the
 * collector. It needs a GetStockMoveUseCase in context, and each call emits exactly one value.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

context(GetStockMoveUseCase)
private suspend fun stockMoveFlow(
    collector: FlowCollector<Try<StockMoveData>>,
    packOperation: PackOperation,
    pickingId: ErpId,
    isAutoCompleteQty: Boolean,
    isGS1Code: Boolean,
    isGroupLines: Boolean,
    packOperations: List<PackOperation>,
    scanSourceLocationOnce: Boolean,
    completePackOperationIds: List<ErpId>,
    isTrackingOptionsEnable: Boolean,
    isTodoMode: Boolean,
    isConfirmProduct: Boolean,
    weight: Float?,
    productIncrementedByPackage: Boolean,
    product: ErpRecord,
    isApplyDefaultLots: Boolean,
) {
    // coroutineScope returns only after every child coroutine started in its scope has finished,
    // so the emit below comes after all that work. If a child throws, the scope is cancelled and
    // the exception propagates out of this function instead of being emitted.
    val result = coroutineScope {
        stockMoveData(
            packOperation = packOperation,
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
    }
    // A failure that stockMoveData returns as a Try value reaches the collector. A thrown failure
    // never gets here.
    collector.emit(result)
}
