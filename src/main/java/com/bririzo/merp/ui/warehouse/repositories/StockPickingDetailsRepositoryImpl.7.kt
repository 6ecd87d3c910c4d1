package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.CallKWRequest
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.getNotReservedStockMoves
import com.bririzo.merp.util.groupForOdoo11
import com.bririzo.merp.util.groupListItemsToEntirePackagesOdoo19
import com.bririzo.merp.util.isRelatedMoveIsNotDone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {
    private val dataService = DataService()

    override suspend fun callPickingAction(pickingId: ErpId, action: String): Try<ErpId> {
        val deferred = dataService.callKWAsync(
            CallKWRequest("stock.picking", action, listOf(arrayOf(pickingId))),
            ErpBaseResponse::class
        )
        // The request is already started; only the await runs on IO. On success the picking id is
        // returned.
        return withContext(Dispatchers.IO) {
            deferred.await()
                .mapDto { pickingId }
        }
    }

    private suspend fun getStockPickingListItemsFromPackOperations(
        packOperations: List<PackOperation>,
        packageLevels: List<StockPackageLevel>,
        pickingPackageLevels: List<StockPackageLevel>?,
        stockMoves: List<StockMove>,
        pickingId: ErpId,
        showEntirePackage: Boolean
    ): StockPickingListItems {

        // Levels already on the picking are merged with packageLevels, keeping the first
        // occurrence of each id. A server fetch happens only when the package level model has
        // fields and entire packages are shown.
        val fullPackageLevels = when {
            pickingPackageLevels?.isNotEmpty() == true -> {
                (pickingPackageLevels + packageLevels).distinctBy { it.id}
            }
            FieldsProvider.getInstance()
                .getFields(StockPackageLevel.model)
                .isEmpty() || !showEntirePackage-> {
                packageLevels
            }
            else -> {
                val result = getStockPackageLevel(listOf(OEDomain.eq("picking_id", pickingId)))
                (result.getOrEmpty() + packageLevels).distinctBy { it.id }
            }
        }

        // Pack operations whose ids appear here are shown through their package level, not as
        // separate rows.
        val packageLevelMoveLineIds = fullPackageLevels
            .flatMap { pl -> pl.moveLineIds ?: emptyList() }
            .filterNotNull()
            .toSet()

        val regularItems = mutableListOf<StockMoveAdapter.ListItem>()
        val completedItems = mutableListOf<StockMoveAdapter.ListItem>()
        // Each move line id maps to its move's productUomQty. If an id repeats, toMap keeps the
        // last move's value.
        val moveLineIdToQuantity: Map<ErpId, Float> =
            stockMoves.flatMap { stockMove ->
                    if (stockMove.moveLinesIds.isNullOrEmpty()) emptyList()
                    else stockMove.moveLinesIds.map { it to stockMove.productUomQty }
                }
                .toMap()

        val (packageLevelPackOperations, otherPackOperations) =
            packOperations.partition { packageLevelMoveLineIds.contains(it.id) }
        val transformedOtherPackOperations =
            otherPackOperations
                .map {
                    val packOperation = PackOperation(it)
                    // On v11+ every operation gets the demand of its move. Older versions set it
                    // only on unprocessed ones. An id with no move gives 0.
                    if (ErpService.getInstance().isV11AndHigher()) {
                        packOperation.initialDemandOfMove = moveLineIdToQuantity[packOperation.id] ?: 0f
                    } else {
                        if (!packOperation.isProcessed) {
                            packOperation.initialDemandOfMove = moveLineIdToQuantity[packOperation.id] ?: 0f
                        }
                    }
                    packOperation
                }
        val packageLevelsIds = packageLevels.map { it.id }
        for (packOp: PackOperation in transformedOtherPackOperations) {
            val packageLevelKeyForPO = packOp.packageLevel?.key
            if (ErpService.getInstance().isV11AndHigher()) {
                // An operation with a done quantity can land in both the regular and the completed
                // list. On v17, unprocessed ones are kept out of completed.
                if (packOp.doneQTY > 0) {
                    // Put PO to ready items if its related stock.move is not done
                    val stockMoveExists = isRelatedMoveIsNotDone(stockMoves, packOp)
                    if (!packOp.isProcessed && stockMoveExists) {
                        regularItems.add(StockMoveAdapter.ListItem(packOp))
                    }
                    if (packOp.isProcessed || !ErpService.getInstance().isV17()) {
                        // This is skipped when the operation's package level is among
                        // packageLevels, because that level is listed as its own row below.
                        if (packageLevelKeyForPO == null || !packageLevelsIds.contains(
                                packageLevelKeyForPO
                            )
                        ) {
                            completedItems.add(StockMoveAdapter.ListItem(packOp))
                        }
                    }
                } else {
                    regularItems.add(StockMoveAdapter.ListItem(packOp))
                }
            } else {
                if (!packOp.isProcessed) {
                    regularItems.add(StockMoveAdapter.ListItem(packOp))
                } else if (packageLevelKeyForPO == null || !packageLevelsIds.contains(
                        packageLevelKeyForPO
                    )
                ) {
                    completedItems.add(StockMoveAdapter.ListItem(packOp))
                }
            }
        }

        val finalContent: MutableList<StockMoveAdapter.ListItem> = if (ErpService.getInstance().isV11AndHigher()) {
            // Grouping runs before package levels and unreserved moves are appended, so those rows
            // are never grouped.
            val groupedStockMoves = groupForOdoo11(regularItems, stockMoves).toMutableList()
            groupedStockMoves
        } else {
            regularItems
        }

        for (packageLevel: StockPackageLevel in fullPackageLevels) {
            // A level counts as completed if either the flag or the state says done.
            if (!packageLevel.isDone &&
                packageLevel.state != StockPackageLevel.StockPackageLevelState.DONE) {
                finalContent.add(StockMoveAdapter.ListItem(packageLevel))
            } else {
                completedItems.add(StockMoveAdapter.ListItem(packageLevel))
            }
        }

        val notReservedStockMoves = getNotReservedStockMoves(stockMoves)
        finalContent.addAll(notReservedStockMoves)

        // Move lines referenced by levels but absent from packOperations are fetched, so each
        // level gets its full operation list. A failed fetch leaves only the operations already
        // present.
        val missingPackageLevelIds =
            packageLevelMoveLineIds - packageLevelPackOperations.map { it.id }.toSet()
        val correctedPackageLevelPackOperations =
            if (missingPackageLevelIds.isNotEmpty()) {
                val packOps = this.getPackOperationsByIds(missingPackageLevelIds.toList())
                packOps.getOrEmpty() + packageLevelPackOperations
            } else {
                packageLevelPackOperations
            }

        // The key of an operation's package level is matched against the level's id.
        val packageLevelPOs = correctedPackageLevelPackOperations
            .filter { it.packageLevel != null }
            .groupBy { it.packageLevel!!.key }
        (completedItems + finalContent).forEach {
            it.packageLevel?.let { pl ->
                pl.packOperationsForPackages = packageLevelPOs[pl.id]
            }
        }

        // Entire-package grouping applies only on v19+ and only when showEntirePackage is set.
        return if (showEntirePackage && ErpService.getInstance().isV19andHigher()) {
            val updatedFinalContent = groupListItemsToEntirePackagesOdoo19(finalContent)
            val updatedCompleted = groupListItemsToEntirePackagesOdoo19(completedItems)
            StockPickingListItems(updatedFinalContent, updatedCompleted)
        } else {
            StockPickingListItems(finalContent, completedItems)
        }
    }

}
