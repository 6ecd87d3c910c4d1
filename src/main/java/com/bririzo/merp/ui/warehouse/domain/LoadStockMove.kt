/*
 * Loads the records the transfer screen needs for one pack operation and puts them into a
 * StockMoveData. The move, the product and the units are fetched in that order, and the first
 * failure is returned at once through a non-local return from getOrElse. The lot, the packaging
 * and the source location come from helper calls whose results may be null. The flags then choose
 * the reserved quantity, the starting numpad value and one PostLoadUomOption. For a serial-tracked
 * line, its operations that have a lot are rebuilt with a confirm_lot entry.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.isSerialTracking

/**
 * Loads what the transfer screen needs for [packOperation]. The stock move, the product and the
 * units must load, or the result is an error; the lot, the packaging and the source location are
 * left null when they cannot be had.
 */
internal suspend fun GetStockMoveUseCase.loadStockMove(
    packOperation: PackOperation,
    repository: WarehouseTransferRepository,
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
    product: ErpRecord?,
    isApplyDefaultLots: Boolean,
): Try<StockMoveData> {
    // The return inside getOrElse leaves the whole function with the failed Try, so later loads
    // are skipped.
    val stockMove = notNull(packOperation.moveId?.key)
        .flatMap { repository.getStockMove(pickingId, it) }
        .getOrElse { return it }
    val productVariant = notNull(packOperation.product?.key)
        .flatMap { repository.getProduct(pickingId, it) }
        .getOrElse { return it }
    // Fetches the line's unit, the product's unit and the packaging unit in one call, keyed by id.
    // Null references are dropped first, so a line without packaging simply asks for fewer units.
    val uoms = uomsAsync(
        pickingId,
        listOfNotNull(packOperation.unitOfMeasure, productVariant.unitOfMeasure, packOperation.packagingUomId)
            .map { it.key }
    ).getOrElse { return it }
    // Looked up by key in the loaded map. An id missing from the result leaves the unit null,
    // which also turns decimal input off.
    val packOperationUom = packOperation.unitOfMeasure?.let { uoms[it.key] }

    // With the source location scanned once, a completed line at the same location has confirmed it
    val location = packOperation.location
    val sourceLocation = if (scanSourceLocationOnce && location != null) {
        sourceLocationAsync(pickingId, completePackOperationIds, location)
    } else {
        null
    }

    // A group line stands for the summed quantity of its operations, as in TransferData.from
    val reservedQty = if (isGroupLines) {
        // The quantities are summed as Double and then narrowed to Float. For example, operations
        // of 2.5 and 1.5 give 4.0. Without grouping, the line's own productQTY is used.
        packOperations.sumOf { it.productUomQTY.toDouble() }.toFloat()
    } else {
        packOperation.productQTY
    }
    // The numpad starts at the reserved quantity only when auto-complete is on, and at 0
    // otherwise.
    val initialNumPadValue = if (isAutoCompleteQty) reservedQty else 0f
    val isSerial = isSerialTracking(packOperation, productVariant, stockMove, isTrackingOptionsEnable)
    val postLoadUomOption = when {
        isTodoMode && !isConfirmProduct -> PostLoadUomOption.TodoModeAndNotConfirmProduct(
            productData = product ?: productVariant,
            productVariant = productVariant,
            reservedQty = reservedQty
        )
        isConfirmProduct && !isSerial ->
            PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsConfirmProductAndNotIsSerialTracking(
                productVariant, reservedQty, initialNumPadValue
            )
        isSerial -> PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsSerialTracking(productVariant, reservedQty)
        !productIncrementedByPackage ->
            PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsProductNotIncrementedByPackage(
                productVariant, reservedQty, initialNumPadValue
            )
        else -> PostLoadUomOption.NotTodoModeOrNotConfirmProduct.None(productVariant, reservedQty)
    }

    // Decimal input is enabled when the line unit's rounding is below 1. A rounding of 0.01 allows
    // decimals, and a rounding of 1 keeps whole numbers. currentUom starts out equal to the line's
    // unit.
    return Try.Success(
        StockMoveData(
            stockMove = stockMove,
            initialStockPickingItemsSource = packOperation.location?.let { listOf(it) },
            initialStockPickingItemsDestination = packOperation.destination?.let { listOf(it) },
            initialStockPickingItemsProduct = packOperation.lot?.let { listOf(it) },
            currentLot = packOperation.lot?.let { currentLotAsync(pickingId, it.key) },
            erpLotPair = packOperation.lot,
            productPackaging = stockMove.productPackagingId?.let { productPackagingAsync(it.key) },
            isDecimalEnabled = packOperationUom != null && packOperationUom.rounding < 1,
            packOperationUom = packOperationUom,
            currentUom = packOperationUom,
            productUom = productVariant.unitOfMeasure?.let { uoms[it.key] },
            packagingUom = packOperation.packagingUomId?.let { uoms[it.key] },
            initialSourceLocation = location?.let { ErpRecord(it) },
            postLoadUomOption = postLoadUomOption,
            // The reserved serials of the line: confirmed already when default lots apply,
            // otherwise each waits for its scan
            collectedSerialNumber = if (isSerial) {
                // Operations without a lot are dropped. Each remaining operation is rebuilt with
                // its confirm_lot entry set to isApplyDefaultLots.
                packOperations.filter { it.lot != null }
                    .map { PackOperation(it).apply { put("confirm_lot", isApplyDefaultLots) } }
            } else {
                null
            },
            sourceLocation = sourceLocation
        )
    )
}
