package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * As an extension on the collector, each branch can emit or emitAll directly, and the caller
 * receives every state until the function returns.
 */
suspend fun FlowCollector<UiState<ApplyProductResult>>.invokeApplyProduct(
    applyProductOption: ApplyProductOption,
    useCase: ApplyProductUseCase,
    currentStockPicking: StockPicking?,
    isAddNewItem: Boolean,
    isSerialTracking: Boolean,
    weight: Float?,
    productData: ErpRecord?,
    withoutIncrement: Boolean,
    incrementByScanningLot: Boolean,
    isTodoMode: Boolean,
    currentPackOperation: PackOperation?,
    gs1QtyOrWeight: Any?,
    hibcQty: Float?,
    batchHasRepeatedProducts: Boolean,
    waveId: ErpId?,
    currentLotId: ErpId?,
    isBlindBatch: Boolean
) {
    val product = when (applyProductOption) {
        is ApplyProductOption.ById ->
            useCase.warehouseTransferRepository.getProduct(currentStockPicking?.id, applyProductOption.id)
                .getOrNull() ?: run {
                emit(UiState.Error())
                // Because run is inline, this return leaves invokeApplyProduct itself, so no later
                // branch ever sees a missing product.
                return
            }
        is ApplyProductOption.ByRecord -> applyProductOption.record
    }

    if (isAddNewItem) {
        emitAll(
            useCase.processIsAddNewItem(
                record = product,
                currentStockPicking = currentStockPicking,
                isSerialTracking = isSerialTracking,
                weight = weight
            )
        )
        return
    }
    var newWithoutIncrement = withoutIncrement
    if (productData != null) {
        // For a lot- or serial-tracked product with incrementByScanningLot set, the scan does not
        // add quantity. For example, tracking "lot" with the flag true forces newWithoutIncrement
        // to true even when withoutIncrement was false.
        val trackingOk = productData.getStringValue("tracking").let { it == "lot" || it == "serial" }
        if (trackingOk && incrementByScanningLot) {
            newWithoutIncrement = true
        }
        emitAll(
            useCase.processCurrentProductData(
                record = product,
                productData = productData,
                isSerialTracking = isSerialTracking,
                weight = weight,
                withoutIncrement = newWithoutIncrement
            )
        )
        return
    }
    if (isTodoMode) {
        emitAll(
            useCase.processIsTodoMode(
                record = product,
                currentPackOperation = currentPackOperation,
                isSerialTracking = isSerialTracking,
                weight = weight,
                gs1QtyOrWeight = gs1QtyOrWeight,
                hibcQty = hibcQty
            )
        )
        return
    }

    // With no repeated products, or no wave, only the current picking is processed (an empty list
    // if it is null), and each result is wrapped as ProcessProduct.
    if (!batchHasRepeatedProducts || waveId == null) {
        emitAll(
            useCase.processProduct(
                record = product,
                currentLotId = currentLotId,
                pickings = listOfNotNull(currentStockPicking),
                weight = weight,
                isBlindBatch = isBlindBatch
            ).mapState { ApplyProductResult.ProcessProduct(it) }
        )
        return
    }

    // Loading is shown before the wave request, because that request and the ones after it may
    // take several round trips.
    emit(UiState.loading)
    val wave = useCase.batchTransferRepository.getWave(waveId)
    // The wave's pack operations come from its operations to pick, or else from its pickings
    val packOperationsResult: Try<List<PackOperation>> = when (wave) {
        is Try.Success -> {
            if (wave.value.let { it.operationsToPick == null || it.operationsToPick.isEmpty() }) {
                val fieldPickings = wave.value.fieldPickings
                if (fieldPickings == null || fieldPickings.isEmpty()) {
                    Try.Success(emptyList())
                } else {
                    val pickingOperations =
                        useCase.batchTransferRepository.getPackOperationsByPicking(waveId, product.id, fieldPickings)
                    when (pickingOperations) {
                        is Try.Success -> try {
                            // From V11 on, an operation is dropped if its done quantity is above
                            // zero and it is processed or the server is not V17, so on V17 an
                            // unprocessed operation with progress is kept. Below V11, true xor
                            // isProcessed keeps only unprocessed operations.
                            Try.Success(pickingOperations.value.filter { op ->
                                if (useCase.versionProvider.isV11AndHigher) {
                                    if (op.doneQTY > 0.0f && (op.isProcessed || !useCase.versionProvider.isV17)) {
                                        false
                                    } else {
                                        true
                                    }
                                } else {
                                    true xor op.isProcessed
                                }
                            })
                        } catch (e: Throwable) {
                            // Any throw inside the filter becomes an error result, which leads to
                            // the generic error emitted below.
                            Try.Error(e)
                        }
                        is Try.Error -> pickingOperations
                    }
                }
            } else {
                useCase.batchTransferRepository.getPackOperationsByIds(waveId, product.id, wave.value.operationsToPick)
            }
        }
        is Try.Error -> wave
    }
    val packOperations = packOperationsResult.getOrNull()
    if (packOperations == null) {
        emit(UiState.error)
        return
    }
    val toProcessFilter = useCase.packOperationsToProcessFilter()
    val operationsToProcess = packOperations.filter { toProcessFilter(it) }
    // Collecting into a set removes duplicates when several operations share one picking.
    val pickingIds = operationsToProcess.mapNotNullTo(HashSet()) { op -> op.picking?.key }
    val stockPickings = useCase.batchTransferRepository.getStockPickings(waveId, pickingIds.toList()).getOrNull()
    if (stockPickings == null || stockPickings.isEmpty()) {
        // This check uses every wave operation, not only those still to process. If the product
        // appears there, it has already been moved; otherwise it is not part of the transfer.
        val error = if (packOperations.any { it.product?.key == product.id }) {
            UiState.Error(R.string.snack_product_already_moved)
        } else {
            UiState.Error(R.string.snack_no_such_product_in_transfer)
        }
        emit(error)
        return
    }
    emitAll(
        useCase.processProduct(
            record = product,
            currentLotId = currentLotId,
            pickings = stockPickings,
            weight = weight,
            isBlindBatch = isBlindBatch,
            packOperations = packOperations.filter { op ->
                op.product?.key == product.id &&
                        (currentLotId == null || op.lot?.key == currentLotId) &&
                        pickingIds.contains(op.picking?.key) &&
                        (!useCase.versionProvider.isV12AndHigher || op.packageLevel == null)
            }
        ).mapState { ApplyProductResult.ProcessProductBatch(stockPickings, it) }
    )
}
