/*
 * Applies a scanned lot or serial number to a warehouse transfer and reports the outcome as a flow
 * of UI states. invoke emits a loading state, checks for serial-tracked lots whether the lot is
 * stocked in another warehouse, and only then hands off to handleLot. handleLot picks the first
 * matching scenario and returns the updated collected serial list, product data or lot as an
 * ApplyLotResult, or an error string resource. It may fetch the product through the transfer
 * repository and then call itself again with that data. Input lists are never mutated; each result
 * carries a new list built with plus and minus.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Handles complex lot/serial number application with validation:
 * - Product validation
 * - Serial collection logic
 * - Multiple resolution scenarios (default, duplicates, new items)
 */
class ApplyProductLotUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val infoRepository: InfoRepository
) {

    operator fun invoke(
        lot: ErpRecord,
        currentCollectedSerialNumber: List<PackOperation>,
        packOperations: List<PackOperation>,
        completePackOperations: List<PackOperation>,
        productData: ErpRecord?,
        pickingId: ErpId?,
        warehouseId: ErpId,
        allowLotCreate: Boolean,
        isAddNewItem: Boolean,
        isSerialTracking: Boolean,
        isApplyDefaultLots: Boolean,
        sourceLocationWasChanged: Boolean
    ): Flow<UiState<ApplyLotResult>> = flow {
        // Emitted before any repository call, so collectors always see loading first, even when
        // the warehouse check fails.
        emit(UiState.loading)

        // Check if lot is from different warehouse
        val warehouseCheckResult = if (isSerialTracking) {
            // For lot-tracked (non-serial) products the check is skipped and treated as passing.
            isLotNotFromWarehouse(lot.id, warehouseId)
        } else {
            Try.Success(false)
        }

        when (warehouseCheckResult) {
            is Try.Success -> {
                if (warehouseCheckResult.value) {
                    // The message depends on the flags in priority order: allowLotCreate wins even
                    // when serial tracking is also on.
                    val errorResId = when {
                        allowLotCreate -> R.string.the_combination_of_serial_number_and_product_must_be_unique_across_company
                        isSerialTracking -> R.string.not_possible_create_new_sn
                        else -> R.string.not_possible_create_new_lot
                    }
                    emit(UiState.Error(errorResId))
                    return@flow
                }
                emitAll(handleLot(
                    lot,
                    currentCollectedSerialNumber,
                    packOperations,
                    completePackOperations,
                    productData,
                    pickingId,
                    isAddNewItem,
                    isSerialTracking,
                    isApplyDefaultLots,
                    sourceLocationWasChanged
                ))
            }
            is Try.Error -> {
                // A failed quant query stops the flow here, and handleLot is never reached.
                emit(UiState.Error(R.string.toast_error))
            }
        }
    }

    /**
     * Core lot handling logic with multiple scenarios:
     * - New serial item addition
     * - Default lot application
     * - Serial matching
     * - Product fetching
     */
    private fun handleLot(
        lot: ErpRecord,
        currentCollectedSerialNumber: List<PackOperation>,
        packOperations: List<PackOperation>,
        completePackOperations: List<PackOperation>,
        productData: ErpRecord?,
        pickingId: ErpId?,
        isAddNewItem: Boolean,
        isSerialTracking: Boolean,
        isApplyDefaultLots: Boolean,
        sourceLocationWasChanged: Boolean
    ): Flow<UiState<ApplyLotResult>> = flow {
        // Wraps the raw record so its product, id and name can be read as typed properties in the
        // branches below.
        val convertedStockProductionLot = StockProductionLot(lot)

        // Branch order matters because only the first true condition runs; for example, scenario 1
        // runs before the product check, so new serial items are accepted even when the lot has no
        // product.
        when {
            // Scenario 1: New serial tracking item
            isAddNewItem && isSerialTracking -> {
                // Built from an empty record. need_matching false marks it as a manually added
                // serial rather than one matched to an existing move line.
                val newSerialNumber = PackOperation(ErpRecord()).apply {
                    put("confirm_lot", true)
                    put("need_matching", false)
                    put("lot_id", lot)
                }

                // Only entries added the same way (confirmed and not needing matching) count as
                // duplicates. The same lot collected through matching does not block adding it
                // again.
                val alreadyExists = currentCollectedSerialNumber.any {
                    ValueHelper.eq(lot, it.lot) &&
                    it.contains("confirm_lot") &&
                    it.getBooleanValue("confirm_lot") &&
                    it.contains("need_matching") &&
                    !it.getBooleanValue("need_matching")
                }

                if (alreadyExists) {
                    emit(UiState.Error(R.string.serial_exist))
                    return@flow
                }

                // The result list is the old list plus the new entry; the caller receives the
                // whole list rather than a delta.
                emit(UiState.Success(
                    ApplyLotResult.UpdateCollectedSerialNumberAndIncrementCount(
                        currentCollectedSerialNumber + newSerialNumber
                    )
                ))
                return@flow
            }

            // Scenario 2: Invalid product
            convertedStockProductionLot.product == null -> {
                emit(UiState.Error(R.string.label_reference_not_found))
                return@flow
            }

            // Scenario 3: Serial tracking with specific resolution
            isSerialTracking && (!isApplyDefaultLots || sourceLocationWasChanged) -> {
                val serialInCurrent = currentCollectedSerialNumber.find {
                    ValueHelper.eq(lot, it.lot)
                }

                emit(
                    when {
                        // An existing collected entry is confirmed only if its confirm_lot key is
                        // present and false; a missing key or true means it was already scanned.
                        serialInCurrent != null -> {
                            if (serialInCurrent.contains("confirm_lot") &&
                                !serialInCurrent.getBooleanValue("confirm_lot")
                            ) {
                                // List minus removes the first equal entry, and the confirmed copy
                                // is appended, so the entry moves to the end of the list.
                                val updatedCollected = currentCollectedSerialNumber - serialInCurrent +
                                    PackOperation(serialInCurrent).apply {
                                        put("confirm_lot", true)
                                    }
                                UiState.Success(
                                    ApplyLotResult.UpdateCollectedSerialNumberAndIncrementQtyWithMessage(
                                        collectedSerialNumber = updatedCollected,
                                        message = R.string.serial_number_has_confirmed,
                                        args = listOf(lot.name)
                                    )
                                )
                            } else {
                                UiState.Error(R.string.serial_number_has_been, listOf(lot.name))
                            }
                        }
                        // Serials already on completed operations, or on open operations still
                        // awaiting confirmation, are reported with the same already-scanned
                        // message.
                        completePackOperations.find { ValueHelper.eq(lot, it.lot) } != null -> {
                            UiState.Error(R.string.serial_number_has_been, listOf(lot.name))
                        }
                        packOperations.find {
                            ValueHelper.eq(lot, it.lot) &&
                            it.contains("confirm_lot") &&
                            !it.getBooleanValue("confirm_lot")
                        } != null -> {
                            UiState.Error(R.string.serial_number_has_been, listOf(lot.name))
                        }
                        else -> {
                            // Entries without an id are dropped, so they can never exclude an
                            // operation in findNotCollectedSerialNumber.
                            val currentCollectedSerialNumberIds = currentCollectedSerialNumber
                                .mapNotNull { it.id }
                                .toSet()
                            // The elvis chain tries two fallbacks in turn: a free pack operation
                            // first, then an unconfirmed collected entry, and only if both are
                            // missing does it return serial_not_found.
                            findNotCollectedSerialNumber(packOperations, currentCollectedSerialNumberIds)?.let {
                                val updatedCollected = currentCollectedSerialNumber + PackOperation(it).apply {
                                    // need_matching true marks the entry as tied to an existing
                                    // move line, unlike the manual entries built in scenario 1.
                                    put("lot_id", ErpIdPair(lot))
                                    put("confirm_lot", true)
                                    put("need_matching", true)
                                }
                                // The initial value is the number of confirmed entries after the
                                // addition; with two confirmed entries already collected, the new
                                // one makes it 3.0.
                                UiState.Success(
                                    ApplyLotResult.UpdateCollectedSerialNumberAndSetInitialValue(
                                        collectedSerialNumber = updatedCollected,
                                        initialValue = updatedCollected.count { pack ->
                                            pack.contains("confirm_lot") && pack.getBooleanValue("confirm_lot")
                                        }.toFloat()
                                    )
                                )
                            } ?: currentCollectedSerialNumber.find {
                                // Reuses the first collected entry still unconfirmed, giving it
                                // the scanned lot in place of whatever it held.
                                it.contains("confirm_lot") && !it.getBooleanValue("confirm_lot")
                            }?.let {
                                val updatedCollected = currentCollectedSerialNumber - it + PackOperation(it).apply {
                                    put("lot_id", ErpIdPair(lot))
                                    put("confirm_lot", true)
                                    put("need_matching", true)
                                }
                                UiState.Success(
                                    ApplyLotResult.UpdateCollectedSerialNumberAndIncrementQtyWithMessage(
                                        collectedSerialNumber = updatedCollected,
                                        message = R.string.serial_number_has_confirmed,
                                        args = listOf(lot.name)
                                    )
                                )
                            } ?: UiState.Error(R.string.serial_not_found)
                        }
                    }
                )
            }

            // Scenario 4: Serial tracking with default lots applied (just confirm)
            isSerialTracking -> {
                // Default lots already cover the serials, so nothing changes and the user only
                // gets a confirmation message.
                emit(UiState.Success(
                    ApplyLotResult.ShowConfirmSnackbar(R.string.serial_apply_default)
                ))
            }

            // Scenario 5: Fetch product data
            productData == null -> {
                // A second loading state with a message, sent while the product is being
                // requested.
                emit(UiState.Loading(R.string.progress_loading_product))

                // The lookup uses the lot's product key; scenario 2 has already ruled out a null
                // product here.
                val productResult = warehouseTransferRepository.getProduct(
                    pickingId,
                    convertedStockProductionLot.product.key
                )

                when (productResult) {
                    is Try.Error -> {
                        emit(UiState.Error())
                    }
                    is Try.Success -> {
                        // When not adding a new item, the fetched product and the lot are returned
                        // together and the flow stops.
                        if (!isAddNewItem) {
                            emit(UiState.Success(
                                ApplyLotResult.UpdateProductDataWithLot(
                                    productData = productResult.value,
                                    currentLot = StockProductionLot(convertedStockProductionLot),
                                    erpLotPair = ErpIdPair(convertedStockProductionLot.id, convertedStockProductionLot.name)
                                )
                            ))
                            return@flow
                        }

                        // The product data is sent first so the caller can store it before the
                        // recursive pass reports the lot.
                        emit(UiState.Success(ApplyLotResult.UpdateProductData(productResult.value)))

                        // The recursive call passes isSerialTracking false and the fetched
                        // product, so scenarios 1, 3, 4 and 5 are skipped. It either reaches
                        // scenario 6 or, if the products differ, matches no branch and emits
                        // nothing more.
                        emitAll(handleLot(
                            convertedStockProductionLot,
                            currentCollectedSerialNumber,
                            packOperations,
                            completePackOperations,
                            productResult.value,
                            pickingId,
                            isAddNewItem = true,
                            isSerialTracking = false,
                            isApplyDefaultLots,
                            sourceLocationWasChanged
                        ))
                    }
                }
            }

            // Scenario 6: Update existing lot
            ValueHelper.eq(productData, convertedStockProductionLot.product) -> {
                // Reached only when productData is set and equals the lot's product. With a
                // different product no branch matches, and the flow ends with no result after the
                // loading state.
                emit(UiState.Success(
                    ApplyLotResult.UpdateLot(
                        currentLot = StockProductionLot(convertedStockProductionLot),
                        erpLotPair = ErpIdPair(convertedStockProductionLot.id, convertedStockProductionLot.name)
                    )
                ))
            }
        }
    }.withTraceUiState("ApplyProductLotUseCase.invoke")

    /**
     * Checks if a lot exists in a warehouse different from the target
     */
    private suspend fun isLotNotFromWarehouse(lotId: ErpId, warehouseId: ErpId): Try<Boolean> {
        // The domain matches quants in internal locations that belong to a warehouse, other than
        // the target, holding this lot. Only the id field is requested, because only whether any
        // row exists matters.
        return infoRepository.getQuants(
            listOf(
                OEDomain.eq("location_id.usage", "internal"),
                OEDomain.neq("location_id.warehouse_id", warehouseId),
                OEDomain.neq("location_id.warehouse_id", false),
                OEDomain.eq("lot_id", lotId)
            ),
            ErpPageController(0, 1, ""),
            setOf("id")
        ).transformValue {
            // Any returned quant means the lot is stocked in another warehouse; an empty result,
            // or a lot found only in the target warehouse, gives false.
            it.isNotEmpty()
        }
    }

    /**
     * Finds the first uncollected serial number in pack operations
     */
    private fun findNotCollectedSerialNumber(
        packOperations: List<PackOperation>,
        currentCollectedSerialNumberIds: Set<ErpId>
    ): PackOperation? {
        // An operation qualifies if it still has a positive planned quantity, has no lot assigned
        // yet and has not already been collected by id.
        val searchFunc: (PackOperation) -> Boolean = { operation ->
            operation.productUomQTY > 0 &&
            operation.lot == null &&
            !currentCollectedSerialNumberIds.contains(operation.id)
        }

        for (pack in packOperations) {
            // When a pack has nested operations, only those are searched and the parent itself is
            // never returned; otherwise the pack is tested directly.
            val nestedOperations = pack.packOperationsOdoo11
            if (!nestedOperations.isNullOrEmpty()) {
                nestedOperations.forEach { operation ->
                    if (searchFunc.invoke(operation)) {
                        return operation
                    }
                }
            } else if (searchFunc.invoke(pack)) {
                return pack
            }
        }
        // Null means every operation is lotted, collected or has zero quantity, which makes
        // handleLot fall back to unconfirmed collected entries.
        return null
    }
}
