/*
 * Undoes picked or done quantity on one stock move line and gives the quantity it no longer holds
 * back to a matching sibling line of the same move. The invoke flow first emits Loading. It then
 * finds the move and its other lines, and picks one of two request paths depending on whether the
 * connected ERP server is version 17 or higher. It ends by emitting a success state carrying the
 * line's id, or an error state. Each branch produces one Try result. Only in the version 18 split
 * case does it send a second picking write after the first.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.request.ErpSpecification
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.StockPickingFromWebSave
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getListOfOE2ManyOperations
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds no state between calls, so one instance can serve several undo actions in turn; each call
 * reads the server version from the shared ErpService singleton.
 */
class UndoneQtyUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
    private val packOperationsRepository: PackOperationsRepository
) {

    /**
     * Callers pass the currently loaded lines and moves so lookups can skip the network;
     * stockMoves defaults to empty, which makes the move come from the repository instead.
     */
    operator fun invoke(
        packOperation: PackOperation,
        qty: Int,
        stockPickingType: StockPickingType,
        picking: StockPicking,
        packOperations: List<PackOperation>,
        stockMoves: List<StockMove> = emptyList()
    ): Flow<UiState<ErpId>> = flow {
        emit(UiState.Loading)
        // Null when the line has no move id, or when the move is neither in stockMoves nor
        // loadable; only move_line_ids and product_uom_qty are requested, which are the two fields
        // read later.
        val stockMove = packOperation.moveId?.key?.let { moveId ->
            stockMoves.find { it.id == moveId }
                ?: packOperationsRepository.loadStockMove(moveId, setOf("move_line_ids", "product_uom_qty"))
                    .getOrNull()
        }
        // Sibling line ids of the same move, excluding the line being undone; null instead of
        // empty when the move lists no lines at all.
        val moveLineIds =
            stockMove?.moveLinesIds?.toSet()?.takeIf { it.isNotEmpty() }?.minus(packOperation.id)
        // Only siblings already present in packOperations are considered, so a sibling missing
        // from that list can never become a merge target.
        val linkedPackOperations = moveLineIds?.let { ids ->
            packOperations.filter { operation ->
                operation.id in ids
            }
        }

        // A sibling qualifies when location, product and source package match; a sibling with no
        // lot matches any lot, while a lotted sibling must carry the same lot.
        val destinationPackOperations = linkedPackOperations?.filter {
            it.location?.key == packOperation.location?.key
                    && it.product?.key == packOperation.product?.key
                    && (it.lot == null || it.lot?.key == packOperation.lot?.key)
                    && it.sourcePackage?.key == packOperation.sourcePackage?.key
        }
        // False both when no siblings match and when there were no siblings to filter.
        val hasDestinationPackOperation = destinationPackOperations?.isNotEmpty() == true
        // Pre-17 servers track reserved and done quantities separately, while 17+ servers use a
        // single quantity plus a picked flag, hence the two request shapes below.
        val isV17AndHigher = ErpService.getInstance().isV17AndHigher

        val result = if (!isV17AndHigher) {
            // The undone quantity goes back to a matching line that has nothing done yet
            val destinationPackOperation = destinationPackOperations?.find { it.doneQTY == 0F }
            // Partial undo with a free sibling: the line keeps qty as both done and reserved, and
            // the sibling takes the rest. With done 5, qty 2 and sibling reserved 3, the sibling
            // becomes 3 + 5 − 2 = 6.
            if (destinationPackOperation != null && qty > 0) {
                val mergedQuantityRecord = ErpRecord(
                    mapOf<String, Any>(
                        PackOperation.getFieldDoneQty() to qty,
                        PackOperation.getReservedQtyField() to qty
                    )
                )
                val destinationPlannedQuantity = destinationPackOperation.getFloatValue(
                    PackOperation.getReservedQtyField()
                ) + packOperation.doneQTY - qty
                val destinationPlannedQuantityRecord = ErpRecord(
                    mapOf<String, Any>(
                        PackOperation.getReservedQtyField() to destinationPlannedQuantity
                    )
                )
                val stockMoveData = ErpRecord(
                    "move_line_ids", listOf(
                        OE2ManyUpdateOperation(packOperation.id, mergedQuantityRecord),
                        OE2ManyUpdateOperation(
                            destinationPackOperation.id,
                            destinationPlannedQuantityRecord
                        )
                    )
                )
                // Both line changes go through the move's move_line_ids in one write, so they are
                // applied together.
                stockPickingDetailsRepository.updateStockMove(stockMoveData, packOperation.moveId.key)
            } else if (destinationPackOperation != null && !packOperation.isSerialTracking) {
                val plannedRestoreRecord = ErpRecord(
                    mapOf<String, Any>(
                        PackOperation.getFieldDoneQty() to qty,
                        PackOperation.getReservedQtyField() to qty
                    )
                )
                // Reached only with qty ≤ 0. The line is first rewritten to qty, and only on
                // success is its old done quantity moved to the sibling and the line deleted; an
                // error returns here without touching the move.
                when (val updateResult = stockPickingDetailsRepository.updatePackOperation(
                    plannedRestoreRecord,
                    packOperation.id
                )) {
                    is Try.Success -> {
                        val destinationPlannedQuantity = destinationPackOperation.getFloatValue(
                            PackOperation.getReservedQtyField()
                        ) + packOperation.doneQTY - qty
                        val destinationPlannedQuantityRecord = ErpRecord(
                            PackOperation.getReservedQtyField(),
                            destinationPlannedQuantity
                        )
                        val stockMoveData = ErpRecord(
                            "move_line_ids", listOf<OE2ManyOperation>(
                                OE2ManyUpdateOperation(
                                    destinationPackOperation.id,
                                    destinationPlannedQuantityRecord
                                ),
                                OE2ManyDeleteOperation(packOperation.id)
                            )
                        )
                        stockPickingDetailsRepository.updateStockMove(stockMoveData, packOperation.moveId.key)
                    }

                    is Try.Error -> updateResult
                }
            } else {
                // Fallback with no usable sibling, or with a serial-tracked line at qty ≤ 0: only
                // the line's own done quantity is rewritten.
                val doneQtyRecord = ErpRecord().apply {
                    put(PackOperation.getFieldDoneQty(), qty)
                }
                // Fully undoing an incoming line also clears its lot, since ERP expects false to
                // empty a many2one or char field.
                if (qty == 0 && stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                    if (packOperation.lot != null) {
                        doneQtyRecord.put("lot_id", false)
                    }
                    if (packOperation.lotName != null) {
                        doneQtyRecord.put("lot_name", false)
                    }
                }
                // With a matching sibling that is already done, a line with zero reserved is given
                // a reserved value so it is not left with nothing planned.
                if (hasDestinationPackOperation) {
                    if (packOperation.getFloatValue(PackOperation.getReservedQtyField()) == 0.0F) {
                        doneQtyRecord.put(PackOperation.getReservedQtyField(), packOperation.doneQty)
                    }
                }
                stockPickingDetailsRepository.updatePackOperation(doneQtyRecord, packOperation.id)
            }
        } else {
            // The undone quantity goes back to a matching line that is not picked yet
            val destinationPackOperation = destinationPackOperations?.find { !it.isPicked }
            val moveLineOperations = if (destinationPackOperation != null && qty > 0) {
                listOf(
                    OE2ManyUpdateOperation(packOperation.id, ErpRecord("quantity", qty)),
                    OE2ManyUpdateOperation(
                        destinationPackOperation.id,
                        ErpRecord(
                            "quantity",
                            destinationPackOperation.productQTY + packOperation.productQTY - qty
                        )
                    )
                )
            } else if (destinationPackOperation != null && !packOperation.isSerialTracking) {
                // Reached only with qty ≤ 0: the line is removed and its whole quantity is added
                // to the sibling.
                listOf<OE2ManyOperation>(
                    OE2ManyDeleteOperation(packOperation.id),
                    OE2ManyUpdateOperation(
                        destinationPackOperation.id,
                        ErpRecord(
                            "quantity",
                            destinationPackOperation.productQTY + packOperation.productQTY
                        )
                    )
                )
            } else {
                // Every remaining case leaves the line unpicked.
                val pickedRecord = ErpRecord("picked", false)
                // A partial undo below the demanded quantity on servers before 18 is delegated to
                // getListOfOE2ManyOperations with the unpicked record.
                if (qty > 0 && qty < packOperation.productUomQTY && !ErpService.getInstance().isV18andHigher) {
                    getListOfOE2ManyOperations(packOperation, qty, pickedRecord)
                } else {
                    if (stockMove != null && !hasDestinationPackOperation) {
                        // Restore what the move still needs besides its other lines
                        var linkedQuantity = 0F
                        // Example: a move demanding 10 with other lines holding 4 puts 6 back on
                        // this line; with no linked lines nothing is subtracted.
                        linkedPackOperations?.forEach { linkedQuantity += it.getFloatValue("quantity") }
                        pickedRecord.put("quantity", stockMove.productUomQty - linkedQuantity)
                    }
                    if (qty == 0 && stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                        if (packOperation.lot != null) {
                            pickedRecord.put("lot_id", false)
                        }
                        if (packOperation.lotName != null) {
                            pickedRecord.put("lot_name", false)
                        }
                    }
                    // In this branch only the one line is written, carrying picked false and any
                    // quantity or lot changes added above.
                    listOf(OE2ManyUpdateOperation(packOperation.id, pickedRecord))
                }
            }
            // All 17+ changes are sent as one picking write through its move line field.
            val pickingRecord = ErpRecord()
            pickingRecord.put(StockPicking.getMoveLineIdsField(), moveLineOperations)
            // When nothing on the move stays picked after a full undo, the move itself is also
            // unpicked; an empty sibling list counts as none picked.
            if (qty == 0 && linkedPackOperations != null && linkedPackOperations.none { it.isPicked }) {
                pickingRecord.put(
                    StockPicking.getMoveIdsWithoutPackageField(),
                    listOf(OE2ManyUpdateOperation(packOperation.moveId.key, ErpRecord("picked", false)))
                )
            }
            // Servers before 18, and any undo with qty ≤ 0, use the plain picking update built
            // above.
            if (!ErpService.getInstance().isV18andHigher || qty <= 0) {
                stockPickingDetailsRepository.updateStockPicking(pickingRecord, picking.id)
            } else {
                // Asks the web save to return each move's lines with id, display name, picked and
                // quantity, so the line created by the split can be found afterwards.
                val specification = mapOf(
                    StockPicking.getMoveIdsWithoutPackageField() to ErpSpecification(
                        ErpRecord(
                            "move_line_ids", ErpSpecification(
                                ErpRecord(
                                    mapOf(
                                        "id" to Any(),
                                        "display_name" to Any(),
                                        "picked" to Any(),
                                        "quantity" to Any()
                                    )
                                )
                            )
                        )
                    )
                )
                val pickedRecord = ErpRecord("picked", false)
                // This replaces the move line operations built above; any move-level picked entry
                // stays in the same record.
                pickingRecord.put(
                    StockPicking.getMoveLineIdsField(),
                    getListOfOE2ManyOperations(packOperation, qty, pickedRecord)
                )
                // An error is returned unchanged; a success with no payload or an empty list
                // counts as done.
                when (val saveResult =
                    stockPickingDetailsRepository.webSaveStockPicking(pickingRecord, picking.id, specification)) {
                    is Try.Error -> saveResult
                    else -> saveResult
                    .getOrNull()?.let { savedPickings ->
                        if (savedPickings.isEmpty()) {
                            Try.Success(Unit)
                        } else {
                            // Only the first returned picking is inspected; the new line is found
                            // by comparing the move's returned lines against the known
                            // packOperations.
                            val savedPicking = StockPickingFromWebSave(savedPickings[0])
                            // The split creates a new move line that must not stay picked
                            stockMove?.id?.let { stockMoveId ->
                                val newMoveLineId =
                                    savedPicking.getNewlyCreatedMoveLineId(stockMoveId, packOperations)
                                // No new line, or no known move, means there is nothing more to
                                // unpick.
                                if (newMoveLineId == null) {
                                    Try.Success(Unit)
                                } else {
                                    val newMoveLinePickedRecord = ErpRecord("picked", false)
                                    val newMoveLineRecord = ErpRecord()
                                    newMoveLineRecord.put(
                                        StockPicking.getMoveLineIdsField(),
                                        listOf(OE2ManyUpdateOperation(newMoveLineId, newMoveLinePickedRecord))
                                    )
                                    // This second write depends on the id returned by the first,
                                    // so the two cannot be merged into one request.
                                    stockPickingDetailsRepository.updateStockPicking(newMoveLineRecord, picking.id)
                                }
                            } ?: Try.Success(Unit)
                        }
                    } ?: Try.Success(Unit)
                }
            }
        }
        // The emitted success carries the undone line's id, even when that line was deleted as
        // part of a merge.
        emit(
            when (result) {
                is Try.Success -> UiState.Success(packOperation.id)
                is Try.Error -> UiState.Error
            }
        )
    }.withTraceUiState("UndoneQtyUseCase.invoke")
}
