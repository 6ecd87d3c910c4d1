/*
 * Turns a scanned product record into UI states for the warehouse screens by looking up the pack
 * operations that match it and deciding what the screen should do next. `invoke` hands all
 * parameters to `invokeApplyProduct` inside a traced flow. `processProduct` builds a search domain
 * with `buildProcessProductDomain`, fetches the operations unless the caller supplies them, and
 * emits one or more results that process them, offer a choice or clear the product data. The
 * remaining flows wrap per-mode emitters that run against the flow collector. The version provider
 * and field checker default to the shared `ErpService` and `FieldsProvider` instances but can be
 * injected.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.domain.ApplyProductParams
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * `versionProvider` controls the v17 done-check in `processProduct`, and `fieldChecker` decides
 * which completeness rule `packOperationsToProcessFilter` uses.
 */
class ApplyProductUseCase (
    internal val warehouseTransferRepository: WarehouseTransferRepository,
    internal val batchTransferRepository: BatchTransferRepository,
    internal val versionProvider: OdooVersionProvider = ErpService.getInstance(),
    private val fieldChecker: FieldChecker = FieldChecker { model, field ->
        FieldsProvider.getInstance().isContainsField(model, field)
    }
) {

    // Invoke the use case with the provided parameters
    operator fun invoke(applyProductParams: ApplyProductParams): Flow<UiState<ApplyProductResult>> = with(applyProductParams) {
        // The flow is cold, so `invokeApplyProduct` runs again on every collection; the use case
        // itself is passed along so that function can reach the internal members.
        flow<UiState<ApplyProductResult>> { invokeApplyProduct(
            useCase = this@ApplyProductUseCase,
            applyProductOption = applyProductOption,
            currentStockPicking = currentStockPicking,
            isAddNewItem = isAddNewItem,
            isSerialTracking = isSerialTracking,
            weight = weight,
            productData = productData,
            withoutIncrement = withoutIncrement,
            incrementByScanningLot = incrementByScanningLot,
            isTodoMode = isTodoMode,
            currentPackOperation = currentPackOperation,
            gs1QtyOrWeight = gs1QtyOrWeight,
            hibcQty = hibcQty,
            batchHasRepeatedProducts = batchHasRepeatedProducts,
            waveId = waveId,
            currentLotId = currentLotId,
            isBlindBatch = isBlindBatch
        ) }
            .withTraceUiState("ApplyProductUseCase.invoke")
    }

    // Returns a predicate that keeps only operations still needing work.
    internal fun packOperationsToProcessFilter(): (PackOperation) -> Boolean {
        // The field lookup happens once, when the predicate is built, rather than once per
        // operation.
        val isContainQtyDone = fieldChecker.isContainsField(PackOperation.getModel(), "qty_done")
        return { packOperation ->
            if (isContainQtyDone) {
                // With a `qty_done` field, completeness is quantity based: 2 done of 5 keeps the
                // operation, and 5 of 5 drops it.
                packOperation.doneQTY < packOperation.productUomQTY
            } else {
                // Without that field, the operation's picked flag is the only signal.
                !packOperation.isPicked()
            }
        }
    }

    /**
     * Build the domain filter used to fetch pack operations for the scanned product.
     *
     * For blind batch scans we scope search by batch pickings (if available), product, and optionally lot,
     * excluding done pickings and done operations.
     */
    internal fun buildProcessProductDomain(
        productId: ErpId,
        currentLotId: ErpId? = null,
        pickings: List<StockPicking>? = null,
        isBlindBatch: Boolean = false
    ) = buildList<Any> {
        // Every domain starts with the product filter, and the later entries narrow it further.
        add(OEDomain.eq("product_id", productId))

        if (isBlindBatch) {
            // Batch ids are deduplicated and pickings without a batch are skipped, so ten pickings
            // in two batches give two ids.
            val batchIds = pickings
                ?.mapNotNull { it.batchId?.key }
                ?.toHashSet()

            // If no picking has a batch, the batch filter is omitted and the search covers every
            // not-done operation for the product.
            if (!batchIds.isNullOrEmpty()) {
                add(OEDomain.`in`("picking_id.batch_id", batchIds.toList()))
            }

            // Both the parent picking and the operation itself must not be in the done state.
            add(OEDomain.neq("picking_id.state", StockPickingState.DONE.value))
            add(OEDomain.neq("state", StockPickingState.DONE.value))

            if (currentLotId != null) {
                add(OEDomain.eq("lot_id", currentLotId))
            }
        } else {
            // Outside blind batch mode, pickings only restrict by picking id; a null or empty list
            // leaves just the product filter.
            if (!pickings.isNullOrEmpty()) {
                add(OEDomain.`in`("picking_id", pickings.map { it.id }))
            }
        }
    }

    internal fun processProduct(
        record: ErpRecord,
        currentLotId: ErpId?,
        pickings: List<StockPicking>?,
        weight: Float?,
        isBlindBatch: Boolean,
        packOperations: List<PackOperation>? = null,
    ) = flow<UiState<ProcessProductResult>> {
        // `Loading` is always emitted before any repository call.
        emit(UiState.Loading)
        val domain = buildProcessProductDomain(
            productId = record.id,
            currentLotId = currentLotId,
            pickings = pickings,
            isBlindBatch = isBlindBatch
        )

        // A caller-supplied list skips the fetch, and the built domain then goes unused. A failed
        // fetch becomes null.
        val packOperationsValue = packOperations ?: warehouseTransferRepository.getPackOperations(domain).getOrNull()

        if (packOperationsValue == null) {
            emit(UiState.Error())
        } else if (packOperationsValue.isNotEmpty()) {
            // Outside blind batch mode, every fetched operation goes straight to processing, with
            // no done-check.
            if (!isBlindBatch) {
                emit(
                    UiState.Success(
                        ProcessProductResult.ToProcessPackOperations(
                            packOperations = packOperationsValue,
                            record = record,
                            weight = weight
                        )
                    )
                )
            } else if (packOperationsValue.size == 1) {
                // A single match in blind batch mode also needs its picking loaded. A missing
                // picking key or a failed picking fetch both end in `Error`.
                val picking = packOperationsValue.first().picking?.key
                if (picking != null) {
                    val pickingValue = warehouseTransferRepository.getPicking(picking).getOrNull()
                    if (pickingValue != null) {
                        emit(
                            UiState.Success(
                                ProcessProductResult.ToProcessPackOperationsWithPicking(
                                    picking = pickingValue,
                                    packOperations = packOperationsValue,
                                    record = record,
                                    weight = weight
                                )
                            )
                        )
                    } else {
                        emit(UiState.Error())
                    }
                } else {
                    emit(UiState.Error())
                }
            } else {
                // With several blind batch matches, fully done operations are discarded before
                // deciding.
                val isV17 = versionProvider.isV17
                // Skip operations that are fully done (on v17 they must also be picked)
                val operationsToProcess = packOperationsValue.filterNot {
                    // An operation at 5 of 5 is dropped on older versions, but on v17 only if it
                    // is also picked.
                    it.doneQTY == it.productUomQTY && (!isV17 || it.isPicked())
                }
                // When everything is done, the error, if any, is emitted before the clear, so the
                // collector sees two states.
                if (operationsToProcess.isEmpty()) {
                    if (!pickings.isNullOrEmpty()) {
                        emit(getNoOperationsError(record, pickings))
                    }
                    emit(UiState.Success(ProcessProductResult.ToClearProductData))
                } else {
                    // Exactly one remaining operation still sends the full fetched list, not the
                    // filtered one.
                    if (operationsToProcess.count() == 1) {
                        emit(
                            UiState.Success(
                                ProcessProductResult.ToProcessPackOperations(
                                    packOperations = packOperationsValue,
                                    record = record,
                                    weight = weight
                                )
                            )
                        )
                    } else {
                        // Two or more remaining operations let the user choose among only the
                        // filtered ones.
                        emit(
                            UiState.Success(
                                ProcessProductResult.ToChoosePackOperation(
                                    resultOperations = operationsToProcess,
                                    record = record,
                                    weight = weight
                                )
                            )
                        )
                    }
                }
            }
        } else {
            // For an empty result the clear comes first and the error second, the reverse of the
            // all-done branch.
            emit(UiState.Success(ProcessProductResult.ToClearProductDataWithLot))
            if (!pickings.isNullOrEmpty()) {
                emit(getNoOperationsError(record, pickings))
            }
        }
    }.withTraceUiState("ApplyProductUseCase.processProduct")

    private suspend fun getNoOperationsError(
        record: ErpRecord,
        pickings: List<StockPicking>
    ): UiState.Error {
        // Queries only the `id` field of operations in the given pickings, without the product
        // filter.
        val domainOperationsError = listOf(OEDomain.`in`("picking_id", pickings.map { it.id }))
        // The message depends on whether this query succeeds, not on how many rows it returns:
        // success gives the generic message, and failure gives a message naming the product.
        return when (warehouseTransferRepository.getPackOperations(domainOperationsError, setOf("id"))) {
            is Try.Success -> UiState.Error(R.string.snack_no_such_product_in_transfer)
            is Try.Error -> UiState.Error(R.string.toast_no_operations_with_product_no_count, listOf(record.name))
        }
    }

    // Wraps the add-new-item emitter; because it runs on the collector, its output goes directly
    // into this flow.
    internal fun processIsAddNewItem(
        record: ErpRecord,
        currentStockPicking: StockPicking?,
        isSerialTracking: Boolean,
        weight: Float?,
    ): Flow<UiState.Success<ApplyProductResult>> =
        flow { this.processIsAddNewItem(
            currentStockPicking = currentStockPicking,
            isSerialTracking = isSerialTracking,
            weight = weight,
            record = record
        ) }

    // `IncrementEmitter` is built from the arguments and then invoked with the collector, so it
    // emits into this flow.
    internal fun processCurrentProductData(
        record: ErpRecord,
        productData: ErpRecord,
        isSerialTracking: Boolean,
        weight: Float?,
        withoutIncrement: Boolean,
    ): Flow<UiState<ApplyProductResult.IncrementOnly>> = flow { IncrementEmitter(
        productData = productData,
        record = record,
        weight = weight,
        withoutIncrement = withoutIncrement,
        isSerialTracking = isSerialTracking
    )(this) }

    internal fun processIsTodoMode(
        record: ErpRecord,
        currentPackOperation: PackOperation?,
        isSerialTracking: Boolean,
        weight: Float?,
        gs1QtyOrWeight: Any?,
        hibcQty: Float?
    ): Flow<UiState<ApplyProductResult.IsTodoMode>> = flow { this.processIsTodoMode(
        currentPackOperation = currentPackOperation,
        record = record,
        isSerialTracking = isSerialTracking,
        weight = weight,
        gs1QtyOrWeight = gs1QtyOrWeight,
        hibcQty = hibcQty
    ) }
}
