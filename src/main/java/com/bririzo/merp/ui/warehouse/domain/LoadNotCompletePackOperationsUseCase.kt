/*
 * Moves the not-yet-done pack operations of a picking's batch to a new destination location and
 * reports progress as a flow of UI states. The operations come from the batch cache, or else from
 * a remote query by batch id. In multiple-boxes mode it first rejects a box that is already in
 * use. It then sends one update on the picking's move lines and, on success, merges the changed
 * cached operations back into the batch cache. The flow ends with Success(null) unless the box
 * check stops it first.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LoadNotCompletePackOperationsUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    operator fun invoke(
        destination: ErpRecord,
        currentDestination: ErpRecord?,
        packOperation: PackOperation?,
        picking: StockPicking,
        isMultipleBoxesForOneTransfer: Boolean,
    ): Flow<UiState<StockLocation?>> = flow {
        val batchField = picking.batchId
        val batchId = batchField?.key

        // A picking without a batch has nothing to update, so the flow finishes at once.
        if (batchField == null || batchId == null) {
            emit(UiState.Success(null))
            return@flow
        }

        // If both destination keys are null, they count as equal here, so the update still runs.
        if (isMultipleBoxesForOneTransfer || picking.destination?.key == packOperation?.destination?.key) {
            // Prefer the cached batch operations, otherwise load them for the whole batch
            val batch = BatchCacheService.getFromCache(batchId)
            val operationsMap = batch?.packOperations
            // An empty cached map counts as missing and leads to the remote load; a failed or
            // empty remote result leaves operations null, so none of the steps below run.
            val cachedOperations = operationsMap?.values.takeIf { !it.isNullOrEmpty() }
            val operations = cachedOperations ?: warehouseTransferRepository.getPackOperations(
                listOf(
                    OEDomain.eq("picking_id." + StockPicking.getBatchField(), batchId)
                )
            ).getOrNull().takeIf { !it.isNullOrEmpty() }

            if (isMultipleBoxesForOneTransfer) {
                // If any operation already targets currentDestination, the box counts as taken.
                // The flow emits Success with the pack operation's own destination, then an Error
                // naming destination, and returns before any update.
                operations?.find { ValueHelper.eq(it.destination, currentDestination) }?.let {
                    emit(UiState.Success(StockLocation(packOperation?.destination)))
                    emit(UiState.Error(R.string.the_box_is_already_taken, listOf(destination.displayName)))
                    return@flow
                }
            }

            if (currentDestination != null) {
                operations?.filter {
                    // Only operations of this picking with a done quantity of exactly 0f are
                    // moved.
                    it.doneQTY == 0f && ValueHelper.eq(it.picking, picking)
                }
                    ?.takeIf { it.isNotEmpty() }
                    ?.flatMap { stockPickingOperation ->
                        // Odoo 11 nested operations replace the parent when any of them is not done
                        stockPickingOperation.packOperationsOdoo11?.filter { it?.doneQTY == 0f }
                            .takeIf { !it.isNullOrEmpty() }
                            ?: listOf(stockPickingOperation)
                    }
                    ?.let {
                        // Every update sets location_dest_id to the id of currentDestination.
                        val updatedField = ErpRecord("location_dest_id", currentDestination.id)
                        val dest = ErpIdPair(currentDestination)

                        val operationUpdates = mutableListOf<OE2ManyUpdateOperation>()

                        // A non-empty cached map means the operations came from the cache, so the
                        // cached PackOperation objects are changed in place with put and collected
                        // for the cache write. Operations without an id are skipped.
                        val updatedBatchPackOperations: MutableMap<ErpId, PackOperation>? = if(!operationsMap.isNullOrEmpty()) {
                            val updated = mutableMapOf<ErpId, PackOperation>()
                            it.forEach { op ->
                                val opId = op.id
                                if (opId != null) {
                                    operationUpdates.add(
                                        OE2ManyUpdateOperation(opId, updatedField),
                                    )
                                    operationsMap[opId]?.let { packOp ->
                                        packOp.put("location_dest_id", dest)
                                        updated[opId] = packOp
                                    }
                                }
                            }
                            updated
                        } else {
                            it.forEach { op ->
                                operationUpdates.add(
                                    OE2ManyUpdateOperation(op.id, updatedField),
                                )
                            }
                            null
                        }

                        // All changes go to the server in a single write on move_line_ids.
                        val stockPickingField = ErpRecord("move_line_ids", operationUpdates)

                        val updateRequestResult =
                            warehouseTransferRepository.updateStockPicking(
                                picking.id, stockPickingField
                            )

                        // The cache is rewritten only after a successful update that matched at
                        // least one cached operation; map addition replaces entries with the same
                        // id.
                        if (updateRequestResult is Try.Success && batch != null
                            && updatedBatchPackOperations != null && updatedBatchPackOperations.isNotEmpty()) {
                            val updatedBatch =
                                batch.copy(packOperations = batch.packOperations + updatedBatchPackOperations)
                            BatchCacheService.putInCache(batchId, updatedBatch)
                        }
                    }
            }
        }
        // A failed update is not reported and still reaches this Success(null).
        emit(UiState.Success(null))
    }.withTraceUiState("LoadNotCompletePackOperationsUseCase.invoke")
}
