/*
 * Reshapes warehouse transfer lines before they are shown. Serial-tracked pack operations are
 * merged into one line per product, locations, picking, owner and packages. Optional line grouping
 * merges non-serial lines by product and lot. When isV19andHigher holds, operations that move a
 * whole package are folded into package levels. Two parallel paths exist, one over
 * StockMoveAdapter.ListItem and one over TransferOperationItem, and the converters at the end let
 * the TransferOperationItem path reuse the ListItem grouping. Version flags from ErpService choose
 * the branches, and selectOperationsForQuantity separately picks the operations that cover a
 * requested quantity, taking at most one of them only in part.
 */
package com.bririzo.merp.util

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.StockMoveState
import com.bririzo.merp.ui.warehouse.util.set

/**
 * Package levels come first, then pack operations in their original order; items carrying neither
 * are dropped. Serial-tracked operations sharing a group key collapse into the first member of the
 * group, which is changed in place. It receives PackOperation objects built from all members, and
 * its quantity and reserved quantity become the sums, so three serial lines of qty 1 become one
 * line of qty 3.
 */
fun List<StockMoveAdapter.ListItem>.groupForOdoo11(stockMoves: List<StockMove>? = null): List<StockMoveAdapter.ListItem> {
    // Firebase Performance custom trace timing this grouping; it is stopped in the finally block,
    // so it also ends when the body throws.
    val trace = Trace.create("StockPickingProcessingUtil.groupForOdoo11")
    trace.start()
    try {
        val packageLevels = mutableListOf<StockMoveAdapter.ListItem>()
        val moveIdsWithPackOperation = mutableListOf<PackOperation>()
        forEach {
            if (it.packageLevel != null) {
                packageLevels.add(StockMoveAdapter.ListItem(it.packageLevel))
            } else if (it.packOperation != null) {
                moveIdsWithPackOperation.add(it.packOperation)
            }
        }

        val (serialPackOperations, nonSerialPackOperations) = moveIdsWithPackOperation.partition { it.isSerialTracking(stockMoves) }

        val groupedItems = mutableListOf<PackOperation>()
        serialPackOperations.groupBy {
            PackOperationsGroupData(
                productId = it.product?.key, location = it.location?.key, dest = it.destination?.key, picking = it.picking?.key,
                owner = it.owner?.key, sourcePackage = it.sourcePackage?.key, destinationPackage = it.destinationPackage?.key)
        }.forEach {
            val entryItems = it.value
            val packOperation = entryItems.first()
            // The member entries are built before the head's quantity fields are overwritten
            // below.
            packOperation.setPackOperationOdoo11(entryItems.map { item -> PackOperation(item) }.toMutableList())
            packOperation[PackOperation.getFieldQty()] = entryItems.map { item -> item.productQTY }.sum()
            packOperation[PackOperation.getReservedQtyField()] = entryItems.map { item -> item.productUomQTY }.sum()

            groupedItems.add(packOperation)
        }
        // Keyed by id, so a later entry with the same id replaces an earlier one; a merged group
        // keeps the id of its first member.
        val resultList = (nonSerialPackOperations + groupedItems).associate { Pair(it.id, it) }.mapValues { StockMoveAdapter.ListItem(it.value) }
        // Walking the original list restores the input order; serial members other than a group's
        // first find no entry and are skipped by mapNotNull.
        return packageLevels + moveIdsWithPackOperation.mapNotNull { resultList[it.id] }
    } finally {
        trace.stop()
    }
}

/**
 * True when the operation itself says serial. When isV12AndHigher holds, the operation's own field
 * is the only source, so anything else is false. On older servers the stock move whose id matches
 * moveId's key decides, and a missing moveId, null stockMoves or no matching move gives false.
 */
private fun PackOperation.isSerialTracking (stockMoves: List<StockMove>?): Boolean {
    return if (tracking == "serial") {
        true
    } else if (ErpService.getInstance().isV12AndHigher){
        false
    } else {
        moveId?.key?.let { key -> stockMoves?.firstOrNull { it.id == key } }?.productTracking == "serial"
    }
}

/**
 * Same serial merge as groupForOdoo11 but over TransferOperationItem, with sums computed in Double
 * and narrowed to Float. When isGroupLines is set, the resulting pack operation items are further
 * combined by product and lot. Package level items always come before pack operation items in the
 * result.
 */
fun List<TransferOperationItem>.groupTransferOperationItemsForOdoo11(stockMoves: List<StockMove>? = null, isGroupLines: Boolean): List<TransferOperationItem> {
    val trace = Trace.create("StockPickingProcessingUtil.groupTransferOperationItemsForOdoo11")
    trace.start()
    try {
        val packageLevelItems = mutableListOf<TransferOperationItem>()
        val packOperationItems = mutableListOf<TransferOperationItem.PackOperationItem>()
        forEach {
            when (it) {
                is TransferOperationItem.PackageLevelItem -> packageLevelItems.add(it)
                is TransferOperationItem.PackOperationItem -> packOperationItems.add(it)
            }
        }

        val (serialPackOperations, nonSerialPackOperations) = packOperationItems.partition { it.isSerialTrackingOfItem(stockMoves) }

        val groupedItems = mutableListOf<TransferOperationItem.PackOperationItem>()
        serialPackOperations.groupBy {
            PackOperationsGroupData(
                productId = it.packOperation.product?.key, location = it.packOperation.location?.key, dest = it.packOperation.destination?.key, picking = it.packOperation.picking?.key,
                owner = it.packOperation.owner?.key, sourcePackage = it.packOperation.sourcePackage?.key, destinationPackage = it.packOperation.destinationPackage?.key)
        }.forEach {
            val entryItems = it.value
            val productQty = entryItems.sumOf { item -> item.packOperation.productQTY.toDouble()}.toFloat()
            val productUomQty = entryItems.sumOf { item -> item.packOperation.productUomQTY.toDouble()}.toFloat()
            val entryItem = entryItems.first()
            entryItem.packOperation.setPackOperationOdoo11(entryItems.map { item -> PackOperation(item.packOperation) }.toMutableList())
            entryItem.packOperation[PackOperation.getFieldQty()] = productQty
            entryItem.packOperation[PackOperation.getReservedQtyField()] = productUomQty

            // The copy still refers to the same, now changed, PackOperation as the group's first
            // item.
            groupedItems.add(entryItem.copy(packOperation = entryItem.packOperation))
        }
        // Same id lookup as in groupForOdoo11: input order is kept, and serial members other than
        // a group's first drop out.
        val resultList  = (nonSerialPackOperations + groupedItems).associate { Pair(it.packOperation.id, it) }
        val resultPackOperationItems = packOperationItems.mapNotNull {
            resultList[it.packOperation.id]
        }
        var transferOperationItems: List<TransferOperationItem> = resultPackOperationItems
        if (isGroupLines) {
            transferOperationItems = groupByProductAndLot(resultPackOperationItems)
        }
        return packageLevelItems + transferOperationItems
    } finally {
        trace.stop()
    }
}

private fun TransferOperationItem.PackOperationItem.isSerialTrackingOfItem(stockMoves: List<StockMove>?): Boolean {
    return if (packOperation.tracking == "serial") {
        true
    } else if (ErpService.getInstance().isV12AndHigher){
        false
    } else {
        packOperation.moveId?.key?.let { key -> stockMoves?.firstOrNull { it.id == key } }?.productTracking == "serial"
    }
}

/**
 * Items whose operation's isSerialTracking property is true pass through untouched and are placed
 * first. The rest are grouped by product, lot, both locations, owner and both packages; picking is
 * not part of this key. Groups follow in the order their key first appears.
 */
private fun groupByProductAndLot(items: List<TransferOperationItem.PackOperationItem>): List<TransferOperationItem> {
    val (serialTrackingItems, nonSerialTrackingItems) = items.partition { it.packOperation.isSerialTracking }
    val groupedItems: List<TransferOperationItem> = nonSerialTrackingItems.groupBy {
        PackingGroupData(productId = it.packOperation.product?.key, lot = it.packOperation.lot?.key, location = it.packOperation.location?.key, dest = it.packOperation.destination?.key, owner = it.packOperation.owner?.key, sourcePackage = it.packOperation.sourcePackage?.key, destinationPackage = it.packOperation.destinationPackage?.key)
    }.map {
        val entryItems = it.value
        // A lone item is returned as is, with no new operation built and isGroup left unchanged.
        if (entryItems.size == 1) {
            entryItems
        } else {
            // Two lines with productQTY 2 and 3 yield a grouped line of 5; reserved quantity,
            // quantity_product_uom and the move's initial demand are summed the same way.
            val productQty = entryItems.sumOf { item -> item.packOperation.productQTY.toDouble()}.toFloat()
            val productUomQty = entryItems.sumOf { item -> item.packOperation.productUomQTY.toDouble()}.toFloat()
            val moveInitialDemand = entryItems.sumOf { item -> item.packOperation.initialDemandOfMove.toDouble()}.toFloat()
            val packOperationsOdoo11 = entryItems.map { item -> item.packOperation }
            // A new PackOperation is built from the first member rather than reusing it, and the
            // list passed to setPackOperationOdoo11 holds the members' own operations.
            val entryItem = TransferOperationItem.PackOperationItem(PackOperation(entryItems.first().packOperation))
            with(entryItem.packOperation) {
                this[PackOperation.getFieldQty()] = productQty
                this[PackOperation.getReservedQtyField()] = productUomQty
                this["quantity_product_uom"] = productUomQty
                this.setPackOperationOdoo11(packOperationsOdoo11)
                this.initialDemandOfMove = moveInitialDemand
                this.isGroup = true
            }

            // The stock move here comes from the newly built entryItem, not from any member.
            val groupedItem = entryItem.copy(packOperation = entryItem.packOperation)
            listOf(TransferOperationItem.PackOperationItem(groupedItem.packOperation, groupedItem.stockMove))
        }
    }.flatten()

    return serialTrackingItems + groupedItems
}

/**
 * Builds stand-alone pack operations from stock moves. When isV11AndHigher holds, a move qualifies
 * when it has no move lines, has a product and has a positive productUomQty; on older servers its
 * status only needs to be CONFIRMED. Each result has done quantity 0, a quantity equal to the
 * move's reservedAvailability and an initial demand equal to its productUomQty.
 */
val List<StockMove>.notReservedStockMoves: List<StockMoveAdapter.ListItem>
    get() {
        val items = mutableListOf<PackOperation>()
        asSequence()
            .filter { ErpService.getInstance().isV11AndHigher || StockMoveState.CONFIRMED == it.status }
            .filter { !ErpService.getInstance().isV11AndHigher ||(it.moveLinesIds.isNullOrEmpty() && it.product != null && it.productUomQty > 0f) }
            .forEach {
                    val packOperation = PackOperation()
                    with(packOperation) {
                        put("product_id", it.product)
                        put("location_id", it.sourceLocation)
                        put("location_dest_id", it.destinationLocation)
                        put(PackOperation.getFieldDoneQty(), 0)
                        put(PackOperation.getFieldQty(), it.reservedAvailability)
                        initialDemandOfMove = it.productUomQty
                    }
                    items.add(packOperation)
            }
        return items.map { StockMoveAdapter.ListItem(it) }
    }

/**
 * Items without a pack operation contribute nothing.
 */
val Iterable<StockMoveAdapter.ListItem>.packOperationIds: List<ErpId>
    get() = mapNotNull { it.packOperation?.id }

/**
 * If targetQty meets or exceeds the total, every operation is taken whole with no partial part.
 * Otherwise a subset-sum over whole-number quantities finds the largest amount not above the
 * target, and those operations are taken whole. The shortfall then comes from one more operation.
 * Quantities and the target are truncated to Int, so 6.7 counts as 6.
 */
fun selectOperationsForQuantity(
    ops: List<PackOperation>,
    targetQty: Float,
): SelectionResult {
    val opQuantities = ops.map { Pair(it, it.productQTY) }
    val totalAvailable = opQuantities.sumOf { it.second.toDouble() }.toFloat()

    if (targetQty >= totalAvailable) {
        val updatedOps = opQuantities.map { (operation, qty) ->
            OperationUpdate(operation, qty, true)
        }
        return SelectionResult(updatedOps, null)
    }

    val target = targetQty.toInt()
    // dp[amount] holds the indices of operations whose whole quantities add up exactly to amount
    val dp = arrayOfNulls<List<Int>>(target + 1)
    dp[0] = mutableListOf()

    opQuantities.forEachIndexed { index, (_, qty) ->
        val qtyValue = qty.toInt()
        if (qtyValue <= target) {
            // Iterating downward lets each operation count at most once per sum, and the first
            // subset found for an amount is kept.
            for (i in target downTo qtyValue) {
                dp[i - qtyValue]?.let {
                    if (dp[i] == null) {
                        dp[i] = it.plus(index).toMutableList()
                    }
                }
            }
        }
    }

    // With quantities 5, 4 and 3 and target 6, the reachable amounts are 0, 3, 4 and 5. Amount 5
    // wins, the first operation is taken whole and extra is 1. Because dp[0] is seeded with an
    // empty list, the scan stops by amount 0 at the latest.
    for (targetAmount in target downTo 0) {
        val currentState = dp[targetAmount] ?: continue
        val updatedOps = mutableListOf<OperationUpdate>()
        var partialExecution: Pair<PackOperation, Float>? = null

        currentState.forEach { index ->
            val (operation, totalQty) = opQuantities[index]
            updatedOps.add(
                OperationUpdate(
                    operation,
                    totalQty,
                    true
                )
            )
        }

        // The remainder is taken partially from one of the operations not used yet
        val extra = target - targetAmount
        // The extra operation is the smallest unused one whose whole quantity covers extra, or
        // else the largest unused one. In the example the 3 beats the 4, giving an update of 3 - 1
        // = 2 that is not taken whole, plus a PackOperation built from it with reserved_qty 1 as
        // the partial execution.
        if (extra > 0 && currentState.size < opQuantities.size) {
            val unprocessedOpsIndices = opQuantities.indices.filter { !currentState.contains(it) }
            val candidates = unprocessedOpsIndices.filter { opQuantities[it].second.toInt() >= extra }
            val selectedIndex = if (candidates.isNotEmpty()) {
                candidates.minByOrNull { opQuantities[it].second.toInt() }!!
            } else {
                unprocessedOpsIndices.maxByOrNull { opQuantities[it].second.toInt() }!!
            }
            val proposedOperation = opQuantities[selectedIndex]
            updatedOps.add(
                OperationUpdate(proposedOperation.first, proposedOperation.second - extra, false)
            )
            val p = PackOperation(proposedOperation.first)
            with (p) {
                put("reserved_qty", extra.toFloat())
                partialExecution = Pair(this, extra.toFloat())
            }
        }

        return SelectionResult(updatedOps, partialExecution)
    }
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}

fun List<StockMoveAdapter.ListItem>.groupListItemsToEntirePackagesOdoo19(): List<StockMoveAdapter.ListItem> {
    // Below version 19 the list is returned unchanged. Otherwise each pack operation that keeps
    // its whole package becomes part of one StockPackageLevel per key of package, picking,
    // locations and done state. That level is placed where the first operation with the key stood.
    // Later operations with the key are added to the list taken from the level's
    // packOperationsForPackages and get no item of their own. All other items, package levels
    // included, pass through in order.
    if (!ErpService.getInstance().isV19andHigher) return this
    val groupedStockPackageLevelsMap = mutableMapOf<PackOperationToEntirePackageGroupData, StockPackageLevel>()
    val processedItems = mutableListOf<StockMoveAdapter.ListItem>()

    forEach { item ->
        val packOperation = item.packOperation
        val key = packOperation?.extractPackOperationToEntirePackageGroupData()

        if (packOperation == null || key == null) {
            processedItems.add(item)
        } else {
            val stockPackageLevel = groupedStockPackageLevelsMap[key]
            val packageLevelPackOperations = stockPackageLevel?.packOperationsForPackages
                ?: mutableListOf()
            packageLevelPackOperations.add(packOperation)

            if (stockPackageLevel == null) {
                StockPackageLevel().apply {
                    put("package_id", key.pack)
                    put("picking_id", key.picking)
                    put("is_done", key.isDone)
                    key.sourceLocation?.let { put("location_id", it) }
                    key.destinationLocation?.let { put("location_dest_id", it) }
                    packOperationsForPackages = packageLevelPackOperations
                    groupedStockPackageLevelsMap[key] = this
                    processedItems.add(StockMoveAdapter.ListItem(this))
                }
            }
        }
    }

    return processedItems
}

/**
 * Round-trips through StockMoveAdapter.ListItem to reuse the ListItem grouping; items rebuilt from
 * list items are built only from their pack operation or package level.
 */
fun List<TransferOperationItem>.groupTransferOperationItemsToEntirePackagesOdoo19(): List<TransferOperationItem> {
    if (!ErpService.getInstance().isV19andHigher) return this
    val listItems = toListItems()
    val groupedItems = listItems.groupListItemsToEntirePackagesOdoo19()
    return groupedItems.toTransferOperationItems()
}

/**
 * Returns null, so the operation is left ungrouped, when it has no picking or no source package.
 * Null locations are simply not written to the package level.
 */
private fun PackOperation.extractPackOperationToEntirePackageGroupData(): PackOperationToEntirePackageGroupData? {
    val picking = picking ?: return null
    // Only operations that keep the whole package (same source and destination package) are grouped
    val pack = sourcePackage?.takeIf { it.key == destinationPackage?.key } ?: return null

    return PackOperationToEntirePackageGroupData(
        pack = pack,
        picking = picking,
        sourceLocation = location,
        destinationLocation = destination,
        isDone = isProcessed,
    )
}

/**
 * Each item maps to exactly one list item, so the sizes match.
 */
fun List<TransferOperationItem>.toListItems(): List<StockMoveAdapter.ListItem> =
    map { item ->
        when (item) {
            is TransferOperationItem.PackOperationItem -> {
                StockMoveAdapter.ListItem(item.packOperation)
            }

            is TransferOperationItem.PackageLevelItem -> {
                StockMoveAdapter.ListItem(item.packageLevel)
            }
        }
    }

/**
 * Items with neither a pack operation nor a package level are dropped; a pack operation wins when
 * both are set.
 */
fun List<StockMoveAdapter.ListItem>.toTransferOperationItems(): List<TransferOperationItem> =
    mapNotNull { item ->
        when {
            item.packOperation != null -> {
                TransferOperationItem.PackOperationItem(item.packOperation)
            }

            item.packageLevel != null -> {
                TransferOperationItem.PackageLevelItem(item.packageLevel)
            }

            else -> {
                null
            }
        }
    }

/**
 * When isV17AndHigher holds, this is always true. Otherwise a null moveId returns false from the
 * whole function, out of the inline firstOrNull lambda, and so does having no matching move. The
 * result is true when the matched move's doneQuantity differs from the operation's
 * initialDemandOfMove.
 */
fun List<StockMove>.isRelatedMoveIsNotDone(packOperation: PackOperation): Boolean {
    if (ErpService.getInstance().isV17AndHigher) return true
    val relatedMove = firstOrNull { ValueHelper.eq(it.id, packOperation.moveId?.key ?: return false) } ?: return false
    return relatedMove.doneQuantity != packOperation.initialDemandOfMove
}
