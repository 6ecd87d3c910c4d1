/*
 * Turns the serial or lot lines collected for a stock move line into done-quantity updates and
 * saves them on the picking, reporting progress as a flow of UI states. It emits Loading, then
 * builds one update record per line: confirmed lines with lot, location and expiry data, and
 * unconfirmed lines only when tracking options are off. Package, owner, destination and
 * version-dependent fields are added, and each record becomes a to-many update keyed by its id. On
 * the last line with scan-destination-once, completed lines get their destinations updated first,
 * then one picking update sends everything. No collected lines gives an error state without
 * calling the repository.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateStockMoveLineUseCase(
    private val repository: WarehouseTransferRepository
) {

    operator fun invoke(
        packOperation: PackOperation,
        collectedSerialNumber: List<PackOperation>,
        sourceLocationId: ErpId,
        destinationLocationId: ErpId?,
        pickingId: ErpId,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        currentQuantity: Float,
        isTrackingOptionsEnable: Boolean,
        completePackOperations: List<ErpId>,
        isScanDestinationLocationOnce: Boolean,
        isLastLine: Boolean
    ): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading(R.string.progress_recompute_pack_ops))

        val isV14AndHigher = ErpService.getInstance().isV14AndHigher

        // Lines that are not explicitly marked as unconfirmed, limited to the current quantity
        val trackedLines = collectedSerialNumber
            .filter { !(it.contains("confirm_lot") && it.getBooleanValue("confirm_lot") == false) }
            .take(currentQuantity.toInt())
            .map { serial ->
                ErpRecord().apply {
                    val key: ErpId? = serial.lot?.key
                    val name: String? = serial.lotName
                    // A lot id is sent only for lines flagged need_matching, and a lot name only
                    // when there is no lot key, so a line with a key but no need_matching flag
                    // sends neither.
                    if (serial.contains("need_matching") && key != null) {
                        put("lot_id", key)
                    } else if (key == null && name != null) {
                        put("lot_name", name)
                    }
                    // Each line counts as quantity 1, which is why the list is cut to
                    // currentQuantity lines: 2.7 becomes 2 lines.
                    put(PackOperation.getFieldDoneQty(), 1)
                    put("location_id", sourceLocationId)
                    destinationLocationId?.let { put("location_dest_id", it) }
                    put("id", serial.id)

                    if (isV14AndHigher) {
                        serial.getDateValue("sn_expiration_date")?.let {
                            put("expiration_date", it)
                        }
                    }
                }
            }

        // Unconfirmed lines are only sent when tracking options are disabled
        val untrackedLines = collectedSerialNumber
            .filter {
                // These lines are not capped by currentQuantity, and with tracking options on they
                // are dropped entirely.
                it.contains("confirm_lot") &&
                        it.getBooleanValue("confirm_lot") == false &&
                        !isTrackingOptionsEnable
            }
            .map { serial ->
                ErpRecord().apply {
                    put(PackOperation.getFieldDoneQty(), 1)
                    put("id", serial.id)

                    if (isV14AndHigher) {
                        serial.getDateValue("sn_expiration_date")?.let {
                            put("expiration_date", it)
                        }
                    }
                }
            }

        val packOpsToProcess = (trackedLines + untrackedLines).map { serial ->
            ErpRecord(serial).apply {
                // Missing packages are written as false rather than left out.
                put("package_id", sourcePackageId ?: false)
                put("result_package_id", destinationPackageId ?: false)
                if (customerId != null) put("owner_id", customerId)

                // Only override the destination when it differs from the operation's own one
                if (destinationLocationId != null) {
                    // If it matches the operation's own destination key, no destination is written
                    // here.
                    val update = destinationLocationId.takeIf { it != packOperation.destination?.key }
                    update?.let { put("location_dest_id", it) }
                }

                // On v17 models without qty_done, the line must also be marked as picked.
                if (ErpService.getInstance().isV17
                    && !FieldsProvider.getInstance().isContainsField(
                        PackOperation.getModel(),
                        "qty_done"
                    )
                ) put("picked", true)

                // If the date cannot be formatted, nothing is written for it here.
                serial.getDateValue("expiration_date")?.let {
                    ValueHelper.getDateToPutOdoo(it)?.let { formatted ->
                        put("expiration_date", formatted)
                    }
                }
            }
        }.map {
            OE2ManyUpdateOperation(it.id, it)
        }

        val result = when {
            packOpsToProcess.isNotEmpty() -> {
                // The completed-line update runs only when all three conditions hold. Otherwise an
                // empty success lets flatOnSuccess still run with no completed lines.
                val operationsTry = if (isLastLine && isScanDestinationLocationOnce && completePackOperations.isNotEmpty()) {
                    repository.completeLinesDestinationUpdates(
                        completePackOperations,
                        destinationLocationId,
                        destinationPackageId
                    )
                } else {
                    Try.Success(emptyList())
                }

                val updateTry = operationsTry.flatOnSuccess { newCompleteLines ->
                    val updateData = ErpRecord().apply {
                        // When the two field names differ, completed and new lines go under
                        // separate keys. When they match, both lists are joined under one key,
                        // because writing the same key twice would drop the first list.
                        if (newCompleteLines.isNotEmpty() && StockPicking.getMoveLineIdsField() != StockPicking.getLinesIDField()) {
                            put(StockPicking.getMoveLineIdsField(), newCompleteLines)
                            put(StockPicking.getLinesIDField(), packOpsToProcess)
                        } else put(StockPicking.getLinesIDField(), newCompleteLines + packOpsToProcess)
                    }
                    repository.updateStockPicking(pickingId, updateData)
                }
                // A failure in either the completed-line update or the picking update gives the
                // same plain error state.
                if (updateTry is Try.Success) {
                    UiState.Success(Unit)
                } else {
                    UiState.Error()
                }
            }

            else -> {
                // Reached when every collected line was filtered out or none were given.
                UiState.Error(R.string.yellow_field_warning)
            }
        }

        emit(result)
    }.withTraceUiState("UpdateStockMoveLineUseCase.invoke")

}
