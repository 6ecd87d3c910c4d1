/*
 * Builds the to-many command lists that rewrite the move lines (pack operations) of a picking when
 * quantities are picked, unpicked or split, plus one helper that finds a position in a packing
 * list. The line builders copy a source line's picking, product, unit, owner, packages, lot, move
 * and locations into a new create command. The entry points combine delete, create and update
 * commands and wrap them in UpdateOperationsData, or, for getErpRecordOdoo17, in an ErpRecord
 * keyed by the picking's lines field. The grouped entry points read packOperationsOdoo11 and use
 * its first line as the template, so first() throws if that list is empty.
 */
package com.bririzo.merp.util

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.util.set
import kotlin.math.min

/**
 * Copies the reference fields of packOperation onto a new line and returns it as a create command,
 * with qty in the reserved quantity field and doneQty, when given, in the done quantity field. The
 * picked flag is written only when ErpService reports isV17AndHigher. A non-null resultPackageId
 * is written after the line's own destination package, so it replaces it.
 */
internal fun splitOperation(
    packOperation: PackOperation,
    qty: Float,
    picked: Boolean = true,
    resultPackageId: ErpId? = null,
    doneQty: Float? = null
): OE2ManyCreateOperation {
    val value = PackOperation(ErpRecord())
    value["picking_id"] = packOperation.picking.key
    value["product_id"] = packOperation.product.key
    packOperation.productUOM?.key?.apply { value[PackOperation.getProductUomField()] = this }
    packOperation.owner?.apply { value["owner_id"] = key }
    packOperation.sourcePackage?.apply { value["package_id"] = key }
    packOperation.destinationPackage?.apply { value["result_package_id"] = key }
    packOperation.lot?.apply { value["lot_id"] = key }
    packOperation.moveId?.key?.apply { value[PackOperation.getFieldMoveId()] = this }
    value["location_dest_id"] = packOperation.destination.key
    value["location_id"] = packOperation.location.key
    value[PackOperation.getReservedQtyField()] = qty
    if (ErpService.getInstance().isV17AndHigher) value["picked"] = picked
    if (doneQty != null) value[PackOperation.getFieldDoneQty()] = doneQty.toFloat()
    if (resultPackageId != null)
        value["result_package_id"] = resultPackageId
    return OE2ManyCreateOperation(value)
}

/**
 * Splits one line in two: the existing line is updated to qty and marked picked, and a new
 * unpicked line carries the rest. For productUomQTY 10 and qty 4, qtyProcess is 6, the update sets
 * quantity to 10 - 6 = 4, and the create command holds 6. The update is listed before the create.
 */
internal fun getListOfOE2ManyOperations(
    packOperation: PackOperation,
    qty: Int,
    packOperationUpdateRecord: ErpRecord
): List<OE2ManyOperation> {
    val qtyProcess = packOperation.productUomQTY - qty
    packOperationUpdateRecord.put("quantity", packOperation.productUomQTY - qtyProcess)

    val packOperationCreateRecord: OE2ManyOperation = splitOperation(packOperation, qtyProcess, false)
    packOperationUpdateRecord.put("picked", true)
    return listOf(
        OE2ManyUpdateOperation(
            packOperation.id,
            packOperationUpdateRecord
        ),
        packOperationCreateRecord
    )
}

/**
 * Returns an ErpRecord whose lines field holds the commands for picking qty units of one line. The
 * update command for the existing line is always added last, after any create command.
 */
fun getErpRecordOdoo17(
    packOperation: PackOperation,
    qty: Float,
    resultPackageId: ErpId? = null
): ErpRecord {
    val moveRecord = ErpRecord()
    val operation = ArrayList<OE2ManyOperation>()

    val packUpdateRecord = ErpRecord()
    when {
        // Partial pick: the existing line keeps the remainder and a new picked line takes qty. For
        // productUomQTY 10 and qty 3, the line is set to 7 and a line of 3 is created with
        // resultPackageId.
        packOperation.productUomQTY - qty > 0 && qty != 0f -> {
            packUpdateRecord[PackOperation.getReservedQtyField()] = packOperation.productUomQTY - qty
            operation.add(
                splitOperation(packOperation, qty, resultPackageId = resultPackageId)
            )
        }
        packOperation.productUomQTY - qty == 0f -> {
            // Full pick: if the line model has qty_done, the done quantity is set; otherwise
            // picked is set to true.
            when (FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
                true -> packUpdateRecord[PackOperation.getFieldDoneQty()] = qty
                false -> packUpdateRecord["picked"] = true
            }
            if (resultPackageId != null)
                packUpdateRecord["result_package_id"] = resultPackageId
        }
        // A zero pick only clears picked. A qty above productUomQTY matches no branch, so the
        // update command is sent with an empty record.
        qty == 0f -> {
            packUpdateRecord["picked"] = false
            if (resultPackageId != null)
                packUpdateRecord["result_package_id"] = resultPackageId
        }
    }

    operation.add(OE2ManyUpdateOperation(packOperation.id, packUpdateRecord))
    moveRecord[StockPicking.getLinesIDField()] = operation
    return moveRecord
}

/**
 * Replaces every line of the group with two new picked lines that both use the done quantity
 * field. One holds the move's initial demand and the other holds lefOverQty, and each copies the
 * first line's references.
 */
internal fun setExtraItems(
    groupedPackOperation: PackOperation,
    lefOverQty: Float
): UpdateOperationsData {
    val filteredPackOperations = groupedPackOperation.packOperationsOdoo11
    val firstPackOperation = filteredPackOperations.first()

    val packOperationUpdateRecords = arrayListOf<OE2ManyOperation>()

    filteredPackOperations.forEach {
        packOperationUpdateRecords.add(OE2ManyDeleteOperation(it.id))
    }

    packOperationUpdateRecords.add(
        splitPackOperation(firstPackOperation, firstPackOperation.initialDemandOfMove)
    )

    packOperationUpdateRecords.add(
        splitPackOperation(firstPackOperation, lefOverQty)
    )
    return UpdateOperationsData(packOperationUpdateRecords)
}

/**
 * Deletes every line of the group and recreates a single unpicked line. Its quantity field holds
 * the first line's productUomQTY when it is serial tracked, otherwise qtyOfTheGroup. The move is
 * returned separately with picked cleared.
 */
internal fun undoneAllLines(groupedPackOperation: PackOperation): UpdateOperationsData {
    val filteredPackOperations = groupedPackOperation.packOperationsOdoo11
    val firstPackOperation = filteredPackOperations.first()

    val packOperationUpdateRecords = arrayListOf<OE2ManyOperation>()
    val moveUpdateRecords = arrayListOf<OE2ManyOperation>()

    filteredPackOperations.forEach {
        packOperationUpdateRecords.add(OE2ManyDeleteOperation(it.id))
    }

    val moveUpdateRecord = ErpRecord()
    moveUpdateRecord.put("picked", false)

    val quantity = when(firstPackOperation.isSerialTracking) {
        true -> firstPackOperation.productUomQTY
        false -> firstPackOperation.qtyOfTheGroup
    }

    packOperationUpdateRecords.add(
        splitPackOperation(
            firstPackOperation,
            quantity,
            picked = false,
            isDoneQty = false,
        )
    )

    moveUpdateRecords.add(
        OE2ManyUpdateOperation(
            groupedPackOperation.moveId.key,
            moveUpdateRecord
        )
    )

    return UpdateOperationsData(packOperationUpdateRecords, moveUpdateRecords)
}

/**
 * For an initial demand of 10 and qtyToUpdate 4, all lines are deleted. An unpicked line of 6 is
 * created in the quantity field, then a picked line of 4 in the done quantity field, and the move
 * gets picked set to false.
 */
internal fun undonePartial(groupedPackOperation: PackOperation, qtyToUpdate: Float): UpdateOperationsData {
    val filteredPackOperations = groupedPackOperation.packOperationsOdoo11
    val firstPackOperation = filteredPackOperations.first()


    val moveUpdateRecord = ErpRecord()
    moveUpdateRecord.put("picked", false)

    val packOperationCreateRecord =
        splitPackOperation(firstPackOperation, qtyToUpdate)

    val draftMoves = arrayListOf<OE2ManyOperation>(
        OE2ManyUpdateOperation(
            groupedPackOperation.moveId.key,
            moveUpdateRecord
        )
    )

    return setInitialQuantity(
        groupedPackOperation = groupedPackOperation,
        setDoneQty = true,
        initialQtyToUpdate = groupedPackOperation.initialDemandOfMove - qtyToUpdate,
        newOperation = packOperationCreateRecord,
        draftMoves = draftMoves
    )
}

/**
 * Marks qtyToSet units of the group as picked using only lines not yet picked, preferring whole
 * lines over splitting them.
 */
internal fun setDoneLines(
    packOperation: PackOperation,
    qtyToSetDone: Float
): UpdateOperationsData {
    var qtyToSet = qtyToSetDone

    val packOperations =
        packOperation.packOperationsOdoo11.filterNot { it.isPicked }

    // When the whole demand is requested, the quantity already picked is removed first; a demand
    // of 10 with picked lines totalling 3 leaves 7 to set.
    if (qtyToSet == packOperation.initialDemandOfMove) {
        val pickedQty = packOperation.packOperationsOdoo11
            .filter { it.isPicked }
            .map { it.productUomQTY }
            .sum()

        qtyToSet -= pickedQty
    }

    val linesForDemand = findBestSubsetForDemand(packOperations, qtyToSet)
    val pickedQty = linesForDemand.map { it.productUomQTY }.sum()

    // Float sums are compared exactly. Without an exact subset, the subset is picked and the
    // remainder is split off the lines outside it; an empty subset leaves the whole qtyToSet to split.
    return if (linesForDemand.isNotEmpty() && pickedQty == qtyToSet) {
        val updatePickOperations = updatePickedStatusForLines(linesForDemand, targetPickedValue = true)
        UpdateOperationsData(updatePickOperations)
    } else {
        // Example: unpicked lines of 5, 3 and 1 with qtyToSet 7 give the subset 5 and 1 (sum 6),
        // so 1 unit is split off the line of 3.
        val leftOverQty = qtyToSet - pickedQty
        val pickedOperations = partialPickFromLines(
            packOperations - linesForDemand.toSet(),
            leftOverQty,
            picked = true
        )
        UpdateOperationsData(
            updatePickedStatusForLines(linesForDemand, targetPickedValue = true) + pickedOperations
        )
    }
}

/**
 * Deletes every line in the group and recreates one line from the first line, with
 * initialQtyToUpdate (or the move's initial demand when null) in the quantity field. That line is
 * picked only when setDoneQty is false. newOperation is appended after it, and draftMoves, when
 * given, become the move commands.
 */
private fun setInitialQuantity(
    groupedPackOperation: PackOperation,
    setDoneQty: Boolean,
    initialQtyToUpdate: Float? = null,
    newOperation: OE2ManyOperation? = null,
    draftMoves: List<OE2ManyOperation>? = null
): UpdateOperationsData {
    val filteredPackOperations = groupedPackOperation.packOperationsOdoo11
    val firstPackOperation = filteredPackOperations.first()

    val packOperationUpdateRecords = arrayListOf<OE2ManyOperation>()

    filteredPackOperations.forEach {
        packOperationUpdateRecords.add(OE2ManyDeleteOperation(it.id))
    }

    val packOperationCreateRecord = splitPackOperation(
        firstPackOperation,
        initialQtyToUpdate ?: firstPackOperation.initialDemandOfMove,
        picked = !setDoneQty,
        isDoneQty = false
    )

    packOperationUpdateRecords.add(packOperationCreateRecord)

    if (newOperation != null) {
        packOperationUpdateRecords.add(newOperation)
    }

    return if (draftMoves != null) {
        UpdateOperationsData(packOperationUpdateRecords, draftMoves)
    } else {
        UpdateOperationsData(packOperationUpdateRecords)
    }
}

/**
 * One ErpRecord instance is shared by every update command returned, so changing it afterwards
 * changes all of them.
 */
private fun updatePickedStatusForLines(
    filteredPackOperationsInGroup: List<PackOperation>,
    targetPickedValue: Boolean
): List<OE2ManyOperation> {
    val packOperationUpdateRecords = arrayListOf<OE2ManyOperation>()
    val packUpdateRecord = ErpRecord()
    packUpdateRecord.put("picked", targetPickedValue)

    filteredPackOperationsInGroup.forEach { packOperation ->
        packOperationUpdateRecords.add(
            OE2ManyUpdateOperation(packOperation.id, packUpdateRecord)
        )
    }

    return packOperationUpdateRecords
}

/**
 * Splits qtyNeeded off the given lines in order, taking at most quantity minus 1 from each so the
 * original line keeps at least one unit; lines of 1 or less are skipped. For lines of 5 and 3 and
 * qtyNeeded 6, 4 comes from the first and 2 from the second. Any quantity the lines cannot cover
 * produces no command.
 */
private fun partialPickFromLines(
    lines: List<PackOperation>,
    qtyNeeded: Float,
    picked: Boolean
): List<OE2ManyOperation> {
    var remaining = qtyNeeded

    fun breakDownLine(packOp: PackOperation) : Pair<PackOperation, Float> {
        val qty = min(packOp.productUomQTY -1, remaining)
        remaining -= qty
        return packOp to qty
    }

    val pickingMap = mutableListOf<Pair<PackOperation, Float>>()
    // The labeled run lets the return stop the whole forEach once remaining reaches exactly zero.
    run breakDown@{
        lines.forEach {
            if (remaining == 0f) return@breakDown
            if (it.productUomQTY > 1) {
                val breakdown = breakDownLine(it)
                pickingMap.add(breakdown)
            }
        }
    }

    val operations = arrayListOf<OE2ManyOperation>()

    // Each portion taken becomes a new line in the done quantity field, plus an update that lowers
    // the source line by the same amount.
    pickingMap.forEach { (packOp, qty) ->
        val updatePacks = ErpRecord()
        updatePacks[PackOperation.getReservedQtyField()] = packOp.productUomQTY - qty

        operations.add(splitPackOperation(packOp, qty, picked))
        operations.add(OE2ManyUpdateOperation(packOp.id, updatePacks))
    }

    return operations
}

/**
 * Unlike splitOperation, this always writes picked, has no version check and no package override,
 * and writes qty to the done quantity field or to quantity depending on isDoneQty.
 */
private fun splitPackOperation(
    packOperation: PackOperation,
    qty: Float,
    picked: Boolean = true,
    isDoneQty: Boolean = true
): OE2ManyCreateOperation {
    val value = PackOperation(ErpRecord())
    value["picking_id"] = packOperation.picking.key
    value["product_id"] = packOperation.product.key
    packOperation.productUOM?.key?.apply { value[PackOperation.getProductUomField()] = this }
    packOperation.owner?.apply { value["owner_id"] = key }
    packOperation.sourcePackage?.apply { value["package_id"] = key }
    packOperation.destinationPackage?.apply { value["result_package_id"] = key }
    packOperation.lot?.apply { value["lot_id"] = key }
    value["location_dest_id"] = packOperation.destination.key
    value["location_id"] = packOperation.location.key
    when(isDoneQty) {
        true -> value[PackOperation.getFieldDoneQty()] = qty
        false -> value["quantity"] = qty
    }
    value["picked"] = picked
    packOperation.moveId?.key?.apply { value[PackOperation.getFieldMoveId()] = this }
    return OE2ManyCreateOperation(value)
}

private fun findBestSubsetForDemand(ops: List<PackOperation>, demand: Float) : List<PackOperation> {
    var bestSubset = emptyList<PackOperation>()
    var bestSum = 0f

    fun backtrack(i: Int, current: List<PackOperation>, sum: Float) {
        if (sum == demand) {
            bestSubset = current
            bestSum = sum
            return
        }

        if (i == ops.size || sum > demand) {
            // End of list or overshoot: keep this subset if it is closer to demand without exceeding it.
            if (bestSum + 1 <= sum && sum <= demand) {
                bestSubset = current
                bestSum = sum
            }
            return
        }

        backtrack(i + 1, current, sum)
        val op = ops[i]
        backtrack(i + 1, current + op, sum + op.productUomQTY)
    }

    backtrack(0, emptyList(), 0f)

    return bestSubset
}
/**
 * Returns -1 for an out-of-range startPosition. Otherwise it finds the first later item that is a
 * package title or a done card and returns the index just before it. The search runs on the list
 * after startPosition, so start 2 with a match at 5 gives relative index 2 and returns 4, and a
 * match at start + 1 returns startPosition.
 */
fun getFirstDownPosition(
    startPosition: Int,
    currentList: List<PackingLineItem>
): Int {
    if (startPosition < 0 || startPosition >= currentList.size)
        return -1

    val firstDownNodePosition = currentList.drop(startPosition + 1)
        .indexOfFirst {
            when (it) {
                is PackingLineItem.PackingLineTitle ->
                    return@indexOfFirst it.packingItem.isPackage
                is PackingLineItem.PackingLineCard ->
                    return@indexOfFirst it.isDone()
            }
        }

    return when(firstDownNodePosition) {
        // no immediate next down node, return current position itself
        -1 -> startPosition
        else -> firstDownNodePosition + startPosition
    }
}
