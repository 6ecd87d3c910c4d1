/*
 * Confirms a scanned product quantity on a warehouse move line and reports the outcome as a flow
 * of UI states. invoke builds one field record through createRecord, then sends it by one of four
 * routes chosen by server version and line flags: a stock move update, a picking update that also
 * carries destination changes for completed lines, a batch update that spreads the quantity over a
 * group line's underlying lines, or a plain move-line update. createRecord reads the ErpService
 * and FieldsProvider singletons, so the record's fields depend on the server setup when the flow
 * runs.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.selectOperationsForQuantity
import com.bririzo.merp.util.withTraceUiState
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds only the repository, so no state is kept between confirmations.
 */
class ConfirmProductUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    /**
     * Returns a cold flow, so nothing is built or sent until it is collected. Each collection
     * emits Loading, then exactly one Success or Error.
     */
    operator fun invoke(
        packOperation: PackOperation,
        currentQuantity: Float,
        packOperationUom: UnitOfMeasure?,
        sourceLocationId: ErpId,
        destinationLocationId: ErpId,
        bestExpirationDate: Date?,
        productId: ErpId?,
        customerId: ErpId?,
        erpLotPair: ErpIdPair?,
        currentLot: StockProductionLot?,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        stockMoveId: ErpId?,
        pickingId: ErpId,
        completePackOperationIds: List<ErpId>,
        isScanDestinationLocationOnce: Boolean,
        isLastLine: Boolean,
        isGroupLine: Boolean
    ): Flow<UiState<ErpRecord>> {
        val traceName = "ConfirmProductUseCase.invoke"

        return flow {
            emit(UiState.Loading())

            // Built from the full currentQuantity and emitted as the Success payload on every
            // route, including the group route that sends different per-line records.
            val productData = createRecord(
                packOperation, packOperationUom, sourceLocationId,
                destinationLocationId, bestExpirationDate, productId, customerId, erpLotPair,
                sourcePackageId, destinationPackageId, currentLot, currentQuantity
            )

            // The order of the checks decides the route: the v11 check comes before every flag,
            // and the last-line destination case comes before isGroupLine.
            val updateResult: Try<*> = if (ErpService.getInstance().isV11Only()) {
                // Odoo 11 flow
                val operations = listOf(OE2ManyUpdateOperation(packOperation.id, productData))
                // The line edit is sent as a one-to-many update, keyed by the pack operation id,
                // inside the stock move's move_line_ids.
                val stockMove = ErpRecord().apply { put("move_line_ids", operations) }

                // Without a stock move id, no remote call is made and the flow emits Error.
                stockMoveId?.let {
                    warehouseTransferRepository.updateStockMove(it, stockMove)
                } ?: Try.Error()
            } else if (isScanDestinationLocationOnce && isLastLine) {
                // For case when different products with different destination
                // location is updated when scan destination location only on last item
                val operationsResult = warehouseTransferRepository.completeLinesDestinationUpdates(
                    completePackOperationIds = completePackOperationIds,
                    destinationLocationId = destinationLocationId,
                    destinationPackageId = destinationPackageId
                )

                when (operationsResult) {
                    is Try.Success -> {
                        // The success value is assumed to be a list of update operations. On
                        // failure, the Error is passed through unchanged as the update result.
                        @Suppress("UNCHECKED_CAST")
                        val updateOperations = (operationsResult.value as List<OE2ManyUpdateOperation>)
                            .plus(OE2ManyUpdateOperation(packOperation.id, productData))
                        warehouseTransferRepository.updateStockPicking(
                            pickingId,
                            ErpRecord().apply { put(StockPicking.getMoveLineIdsField(), updateOperations) }
                        )
                    }

                    is Try.Error -> operationsResult
                }
            } else if (isGroupLine) {
                // This flow is for case when we need to spread quantity for group line on all items
                // e.g. group line qty is 4 but original group line has quantity 1 for 4 different items
                // then we need to spread reserved quantity so on all items in group before confirmation
                // To ensure that we confirm the same amount of quantity as it was reserved
                val availableLines = packOperation.packOperationsOdoo11

                // Splits currentQuantity across the group's underlying lines. Each planned entry
                // carries its operation, a newQty and a picked flag.
                val updateBatch = selectOperationsForQuantity(availableLines, currentQuantity)
                // Changes the local line records in place. Picked lines get the done-quantity
                // field and the rest get "quantity", scaled to the unit's digits, or 3 when there
                // is no unit.
                updateBatch.updates.forEach { planned ->
                    val op = planned.operation
                    val allocatedQty = planned.newQty

                    if (planned.picked) {
                        op.put(
                            PackOperation.getFieldDoneQty(),
                            ValueHelper.scale(allocatedQty, (packOperationUom?.countOfDigits ?: 3))
                        )
                    } else {
                        op.put(
                            "quantity",
                            ValueHelper.scale(allocatedQty, (packOperationUom?.countOfDigits ?: 3))
                        )
                    }
                }

                val updateOperations = updateBatch.updates.map { planned ->
                    val allocatedQty = planned.newQty
                    // createRecord adds the group line's done quantity to allocatedQty, and the
                    // code below then overwrites that field. For example, with a done quantity of
                    // 2 and an allocation of 1, the record first holds 3 and is then set to 1 on
                    // picked lines.
                    val newRecord = createRecord(
                        packOperation = packOperation,
                        packOperationUom = packOperationUom,
                        sourceLocationId = sourceLocationId,
                        locationId = destinationLocationId,
                        expirationDate = bestExpirationDate,
                        productId = productId,
                        productOwnerId = customerId,
                        productLotIdPair = erpLotPair,
                        sourcePackageId = sourcePackageId,
                        destinationPackageId = destinationPackageId,
                        lot = currentLot,
                        quantity = allocatedQty
                    )

                    // Unpicked lines drop "qty_done" and carry the allocation as "quantity"
                    // instead.
                    if (!planned.picked) {
                        newRecord.remove("qty_done")
                        newRecord.put(
                            "quantity",
                            ValueHelper.scale(allocatedQty, (packOperationUom?.countOfDigits ?: 3))
                        )
                    } else {
                        newRecord.put(
                            PackOperation.getFieldDoneQty(),
                            ValueHelper.scale(allocatedQty, (packOperationUom?.countOfDigits ?: 3))
                        )
                    }

                    // Keyed by each underlying line's own id, not by the group line's id.
                    OE2ManyUpdateOperation(planned.operation.id, newRecord)
                }.toMutableList() as List<OE2ManyUpdateOperation>
                val updateRecord = ErpRecord().apply { put("move_line_ids", updateOperations) }

                // All per-line updates go out in one write on the batch named by the group line's
                // batchId.
                warehouseTransferRepository.updatePickingWave(
                    packOperation.batchId.key,
                    updateRecord
                )
            } else {
                // In the default route, only this pack operation is updated, with the record built
                // above.
                warehouseTransferRepository.updatePackOperation(
                    packOperation.id,
                    productData
                )
            }

            when (updateResult) {
                is Try.Success -> {
                    // Only the type of the success value is checked, so a false result still emits
                    // Success.
                    updateResult.value as Boolean
                    emit(UiState.Success(productData))
                }

                is Try.Error -> {
                    emit(UiState.Error())
                }
            }
        }.withTraceUiState(traceName)
    }

    /**
     * Builds the field map for one move line. The done quantity is the new quantity plus the
     * line's current done quantity, so repeated confirmations add up. For example, a done quantity
     * of 2 plus 1.5 gives 3.5 at three digits.
     */
    private fun createRecord(
        packOperation: PackOperation,
        packOperationUom: UnitOfMeasure?,
        sourceLocationId: ErpId?,
        locationId: ErpId,
        expirationDate: Date?,
        productId: ErpId?,
        productOwnerId: ErpId?,
        productLotIdPair: ErpIdPair?,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        lot: StockProductionLot?,
        quantity: Float,
    ): ErpRecord {
        return ErpRecord().apply {
            // In v17 without a qty_done field the line is marked as picked and the done quantity starts from zero
            val currentDoneQty = if (ErpService
                    .getInstance()
                    .isV17 && !FieldsProvider.getInstance()
                    .isContainsField(PackOperation.getModel(), "qty_done")
            ) {0f} else {packOperation.getDoneQTY()}

            // Uses the same v17 check as the line above. When the qty_done field is missing, the
            // line is marked as picked.
            if (ErpService.getInstance().isV17 &&!FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                put("picked", true)
            }
            put(
                PackOperation.getFieldDoneQty(),
                ValueHelper.scale(
                    quantity + currentDoneQty,
                    packOperationUom?.countOfDigits ?: 3
                )
            )
            // Put even when sourceLocationId is null.
            put("location_id", sourceLocationId)
            put(
                "location_dest_id",
                locationId
            )
            // On v14 and later, a given expiration date replaces the unit and product fields. In
            // every other case, the unit and product are written when they are known.
            if (expirationDate != null && ErpService
                    .getInstance().isV14AndHigher
            ) {
                put(
                    "expiration_date",
                    ValueHelper.getDateToPutOdoo(expirationDate)
                )
            } else {
                packOperation.unitOfMeasure
                    ?.key?.let { put(PackOperation.getProductUomField(), it.longValue()) }
                productId?.let { put("product_id", it) }
            }
            productOwnerId?.let {put("owner_id", it)}

            // Lot fields are written only when the pair has a key. The extra weight, length and ip
            // values are copied only under the custom behaviour, and only those present on the
            // lot.
            productLotIdPair?.key?.let {
                put("lot_id", it)
                lot?.takeIf { com.bririzo.merp.remote.ErpService.getInstance()
                    .isCustomBehavior(com.bririzo.merp.util.CustomBehavior.ALTERTECNIA) }?.let {
                    if (it.contains("real_weight"))
                        put("weight", it.getRealWeight())
                    if (it.contains("real_length"))
                        put("length", it.getRealLength())
                    if (it.contains("ip"))
                        put("ip", it.isIp())
                }
            }
            sourcePackageId?.let {
                put("package_id", it)
            }
            // Writes false when there is no destination package, so the result package is always
            // sent.
            put("result_package_id", destinationPackageId ?: false)
        }
    }
}
