/*
 * Loads a picking wave's operation lines from the ERP and splits them into lines still to pick and
 * lines already done, attaching stock moves and package levels along the way. invoke chooses one
 * of two getPickingWaveOperationItems overloads by the routing flags and wraps its single Try
 * result in a one-shot Flow of UiState. Both overloads fetch pack operations by id while package
 * levels load concurrently, then pass both to processPackOperations, which classifies the lines,
 * loads stock moves for pending lines and groups them. loadOperationsToPick and
 * loadCompleteOperations query by wave id instead and build each list on its own. Several branches
 * depend on server version flags read from ErpService.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.mapValue
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.onSuccess
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import com.bririzo.merp.util.groupTransferOperationItemsForOdoo11
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Holds no state of its own beyond the two repositories, so each call starts fresh and the same
 * instance can serve repeated loads.
 */
class GetPickingWaveOperationItemsUseCase(
    internal val packOperationsRepository: PackOperationsRepository,
    internal val infoRepository: InfoRepository,
) {

    /**
     * The returned flow is cold: nothing is requested until it is collected, and each collection
     * repeats the whole load and emits exactly one UiState.
     */
    operator fun invoke(
        waveId: ErpId,
        operationsToPickIds: List<ErpId>,
        moveLineIds: List<ErpId>,
        pickingIds: List<ErpId>,
        isNewRoutingModuleInstalled: Boolean,
        isRoutingModuleOptimized: Boolean,
        isGroupLine: Boolean,
        isShowEntirePackages: Boolean,
    ): Flow<UiState<PickingWaveOperationItems>> {
        return flow {
            // Either routing flag sends the load through the explicit list of operations to pick;
            // otherwise the wave's move line ids are used as the ids to fetch.
            val result = if (isRoutingModuleOptimized || isNewRoutingModuleInstalled) {
                getPickingWaveOperationItems(
                    operationsToPickIds = operationsToPickIds,
                    pickingIds = pickingIds,
                    isGroupLine = isGroupLine,
                    showEntirePackages = isShowEntirePackages,
                )
            } else {
                getPickingWaveOperationItems(
                    waveId = waveId,
                    moveLineIds = moveLineIds,
                    pickingIds = pickingIds,
                    isGroupLine = isGroupLine,
                    showEntirePackages = isShowEntirePackages,
                )
            }
            // A failed Try is still emitted and becomes an error state through toUiState, so the
            // flow itself does not throw for a failed load.
            emit(result)
        }.map { it.toUiState() }
    }

    /**
     * Builds only the pending list for a wave: finished package levels and processed lines are
     * skipped, and each remaining line is paired with its stock move when one could be loaded.
     */
    internal suspend fun loadOperationsToPick(
        waveId: ErpId,
        isRoutingModuleOptimized: Boolean,
    ): Try<List<TransferOperationItem>> {
        // On v19 and higher a dedicated wave query is used; older servers load outgoing records,
        // and the optimized routing path names the fields explicitly and allows a fallback to the
        // unoptimized query.
        val operationsToPick: Try<List<ErpRecord>> =
            if (ErpService.getInstance().isV19andHigher) {
                packOperationsRepository.loadWaveOperationsToPick(waveId)
            } else {
                if (isRoutingModuleOptimized) {
                    packOperationsRepository.loadOutgoingRecords(
                        id = waveId,
                        isWave = true,
                        packOperationFields = PackOperation.fields(PackOperation.getFields()),
                        packageLevelFields = StockPackageLevel.fields(StockPackageLevel.getFields()),
                        fallbackToUnoptimized = true
                    )
                } else {
                    packOperationsRepository.loadOutgoingRecords(
                        id = waveId,
                        isWave = true,
                    )
                }
            }

        // Move ids are deduplicated, and takeIf turns an empty list into null before notNull wraps
        // it, so loadStockMoves is called only when at least one line has a move.
        val moveIds: Try<List<ErpId>> = operationsToPick.flatMap { records ->
            notNull(
                records
                    .mapNotNull { record -> record.getErpIdPair(PackOperation.getFieldMoveId())?.key }
                    .distinct()
                    .takeIf { it.isNotEmpty() }
            )
        }
        val stockMoves: Try<List<StockMove>> = moveIds.flatMap { ids ->
            packOperationsRepository.loadStockMoves(
                ids,
                StockMove.fields(StockMove.getFieldsWO()),
            )
        }
        // A failed or skipped move load collapses to a null map; lines are then built with
        // stockMove null rather than failing the whole result.
        val stockMoveMap = stockMoves.mapValue { moves -> moves.associateBy { it.id } }.getOrNull()

        return operationsToPick.mapValue { records ->
            val packageLevels: Try<List<PackOperation>>? =
                if (ErpService.getInstance().isV19andHigher) {
                    null
                } else {
                    // Selects lines of this wave that belong to some package level, so a level's
                    // moveLineIds can be resolved to full PackOperation objects below.
                    val filterDomain = arrayOf<Any>(
                        OEDomain.neq("package_level_id", false),
                        OEDomain.eq(StockPicking.getBatchField(), waveId)
                    )
                    packOperationsRepository.loadPackOperations(filterDomain)
                }
            // A failed package-line load, or the v19 branch where nothing is loaded, leaves an
            // empty map, and package levels then get no attached lines.
            val packageLevelsMap = packageLevels
                ?.mapValue { operations ->
                    operations.associate { operation ->
                        operation.id to PackOperation(operation)
                    }
                }
                ?.getOrNull()
                .orEmpty()

            var resultItems: List<TransferOperationItem> = emptyList()
            for (record in records) {
                // The record's _type tells the two kinds apart: records of the package level model
                // become package levels, and every other record is read as a pack operation.
                val locationType = record.getStringValue("_type")
                if (locationType == StockPackageLevel.getModel()) {
                    val packageLevel = StockPackageLevel(record)
                    if (!packageLevel.isDone) {
                        // Ids with no matching loaded line are dropped, and an empty result is
                        // stored as null rather than an empty list.
                        packageLevel.packOperationsForPackages =
                            packageLevel.moveLineIds?.mapNotNull { id -> packageLevelsMap[id] }
                                ?.takeIf { it.isNotEmpty() }
                        resultItems += TransferOperationItem.PackageLevelItem(packageLevel)
                    }
                } else {
                    val packOperation = PackOperation(record)
                    if (!packOperation.isProcessed) {
                        resultItems += TransferOperationItem.PackOperationItem(
                            packOperation = packOperation,
                            stockMove = packOperation.moveId?.key?.let { stockMoveMap?.get(it) },
                        )
                    }
                }
            }

            resultItems
        }
    }

    /**
     * Returns only finished lines of the wave, without stock moves.
     */
    internal suspend fun loadCompleteOperations(
        waveId: ErpId,
        isShowEntirePackage: Boolean,
    ): Try<List<TransferOperationItem>> {
        // v17 marks finished lines with the picked flag, while other versions rely on a positive
        // qty_done.
        val conditions = if (ErpService.getInstance().isV17) {
            mutableListOf(OEDomain.eq("picked", true))
        } else {
            mutableListOf(OEDomain.gt("qty_done", 0))
        }

        conditions += OEDomain.eq("picking_id.${StockPicking.getBatchField()}", waveId)
        // When whole packages are shown, lines belonging to a package level are excluded here so
        // they are not listed both individually and inside their package.
        if (isShowEntirePackage && !ErpService.getInstance().isV19andHigher) {
            conditions += OEDomain.eq("package_level_id", false)
        }

        return packOperationsRepository
            .loadPackOperations(conditions.toTypedArray<Any>())
            .mapValue { records ->
                records
                    .filter { packOperation -> packOperation.doneQTY > 0 }
                    .map { packOperation ->
                        TransferOperationItem.PackOperationItem(
                            packOperation = packOperation,
                            stockMove = null,
                        )
                    }
            }
    }

    /**
     * The package level load starts before the pack operations request and runs concurrently with
     * it; coroutineScope waits for that child even when the operations load fails.
     */
    internal suspend fun getPickingWaveOperationItems(
        operationsToPickIds: List<ErpId>,
        pickingIds: List<ErpId>,
        isGroupLine: Boolean,
        showEntirePackages: Boolean,
    ): Try<PickingWaveOperationItems> = coroutineScope {
        val packageLevels = async {
            if (showEntirePackages) {
                // With showEntirePackages false the deferred yields null, which becomes an empty
                // package level list after await.
                stockPackageLevelAsync(pickingIds)
            } else {
                null
            }
        }
        // A failed package level load is treated as no package levels, while a failed pack
        // operations load fails the whole result.
        packOperationsRepository.loadPackOperations(operationsToPickIds).mapValue { operations ->
            processPackOperations(
                packOperations = operations,
                packageLevels = packageLevels.await()?.getOrNull().orEmpty(),
                isGroupLine = isGroupLine,
            )
        }
    }

    /**
     * Same flow as the overload above, but the lines fetched are the wave's move line ids rather
     * than a precomputed list of operations to pick.
     */
    internal suspend fun getPickingWaveOperationItems(
        waveId: ErpId,
        moveLineIds: List<ErpId>,
        pickingIds: List<ErpId>,
        isGroupLine: Boolean,
        showEntirePackages: Boolean,
    ): Try<PickingWaveOperationItems> = coroutineScope {
        val packageLevels = async {
            if (showEntirePackages) {
                stockPackageLevelAsync(pickingIds)
            } else {
                null
            }
        }
        packOperationsRepository.loadPackOperations(moveLineIds).mapValue { operations ->
            processPackOperations(
                packOperations = operations,
                packageLevels = packageLevels.await()?.getOrNull().orEmpty(),
                isGroupLine = isGroupLine,
            )
        }
    }

    /**
     * Splits lines into pending and complete, nests package-level lines under their levels, then
     * enriches pending lines with stock moves and collects their distinct products.
     */
    internal suspend fun processPackOperations(
        packOperations: List<PackOperation>,
        packageLevels: List<StockPackageLevel>,
        isGroupLine: Boolean,
    ): PickingWaveOperationItems {
        val operationsToPick: MutableList<TransferOperationItem> = mutableListOf()
        val completeOperations: MutableList<TransferOperationItem> = mutableListOf()
        val moveIds: LinkedHashSet<ErpId> = linkedSetOf()
        val isV11AndHigher = ErpService.getInstance().isV11AndHigher
        val isV17 = ErpService.getInstance().isV17

        // Every line id claimed by any package level; these lines are never listed on their own.
        val packageLevelLineIds: HashSet<ErpId> = packageLevels
            .flatMap { packageLevel -> packageLevel.moveLineIds.orEmpty() }
            .toHashSet()

        // Lines that belong to a package level are attached to that level instead of being listed on their own
        val packageLevelOperations = mutableMapOf<ErpId, MutableList<PackOperation>>()
        for (operation in packOperations) {
            if (operation.id in packageLevelLineIds) {
                // A claimed line whose own packageLevel key is null is attached nowhere and does
                // not appear in either list.
                operation.packageLevel?.key?.let { levelId ->
                    packageLevelOperations.getOrPut(levelId) { mutableListOf() }.add(operation)
                }
            } else {
                val item = TransferOperationItem.PackOperationItem(
                    packOperation = operation,
                    stockMove = null,
                )
                if (isV11AndHigher) {
                    // On v17 a positive done quantity is not enough: with doneQTY 2 and
                    // isProcessed false the line stays pending, while on a v11+ server that is not
                    // v17 the same line counts as complete.
                    if (operation.doneQTY > 0 && (operation.isProcessed || !isV17)) {
                        completeOperations.add(item)
                    } else {
                        operation.moveId?.key?.let { moveIds.add(it) }
                        operationsToPick.add(item)
                    }
                } else {
                    // Servers older than v11 classify only by the processed flag, whatever the
                    // done quantity.
                    if (operation.isProcessed) {
                        completeOperations.add(item)
                    } else {
                        operation.moveId?.key?.let { moveIds.add(it) }
                        operationsToPick.add(item)
                    }
                }
            }
        }

        for (packageLevel in packageLevels) {
            packageLevel.packOperationsForPackages = packageLevelOperations[packageLevel.id]
            // A level counts as complete if either its done flag or its state says so; levels with
            // no claimed lines get a null packOperationsForPackages.
            if (packageLevel.isDone || packageLevel.state == StockPackageLevel.StockPackageLevelState.DONE) {
                completeOperations.add(TransferOperationItem.PackageLevelItem(packageLevel))
            } else {
                operationsToPick.add(TransferOperationItem.PackageLevelItem(packageLevel))
            }
        }

        // Moves are requested only for pending lines, in first-seen order from the LinkedHashSet;
        // complete lines keep stockMove null.
        val stockMoves: Try<List<StockMove>> = notNull(moveIds.takeIf { it.isNotEmpty() })
            .flatMap { ids ->
                packOperationsRepository.loadStockMoves(
                    ids.toList(),
                    StockMove.fields(StockMove.getFieldsWO()),
                )
            }
        val stockMoveMap = stockMoves.mapValue { moves -> moves.associateBy { it.id } }.getOrNull()

        // Products come only from pending pack operation items, keep their first-seen order and
        // appear once per product key.
        val products: List<ErpIdPair> = operationsToPick.asSequence()
            .mapNotNull { it as? TransferOperationItem.PackOperationItem }
            .mapNotNull { it.packOperation.product }
            .distinctBy { it.key }
            .toList()

        // copy keeps the original item when no move was found, so a failed move load leaves
        // pending lines unenriched rather than removing them.
        val mappedOperations = operationsToPick.map { item ->
            if (item is TransferOperationItem.PackOperationItem) {
                val move = item.packOperation.moveId?.key?.let { stockMoveMap?.get(it) }
                if (move != null) {
                    item.copy(stockMove = move)
                } else {
                    item
                }
            } else {
                item
            }
        }

        // Only the pending list is passed through the grouping helper; complete operations are
        // returned ungrouped.
        return PickingWaveOperationItems(
            operationsToPick = mappedOperations.groupTransferOperationItemsForOdoo11(
                isGroupLines = isGroupLine,
            ),
            completeOperations = completeOperations,
            initialStockPickingItems = products,
        )
    }
}
