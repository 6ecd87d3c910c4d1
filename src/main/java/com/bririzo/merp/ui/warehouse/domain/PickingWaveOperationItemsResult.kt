/*
 * Builds the item lists for a picking wave by starting several loads in the caller's scope and
 * joining them into one PickingWaveOperationItems. Operations to pick and complete operations load
 * concurrently, and stock package levels also load concurrently when their conditions hold. On
 * servers before V19, pack operations that have a package level load inline. If the pick load, the
 * complete load or the product derivation fails, that failure is returned as the result, while a
 * failed pack-operation load only leaves the lookup map empty. Package levels then receive their
 * pack operations and are merged with the grouped pick items.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.groupTransferOperationItemsForOdoo11
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

suspend fun GetPickingWaveOperationItemsUseCase.pickingWaveOperationItemsResult(
    scope: CoroutineScope,
    waveId: ErpId,
    isShowEntirePackages: Boolean,
    pickingIds: List<ErpId>,
    measureTrace: Trace,
    isRoutingModuleOptimized: Boolean,
    isGroupLine: Boolean,
): Try<PickingWaveOperationItems> {
    val operationsToPickDeferred = scope.async {
        operationsToPickAsync(measureTrace, this@pickingWaveOperationItemsResult, waveId, isRoutingModuleOptimized)
    }

    val completeOperationsDeferred = scope.async {
        completeOperationsAsync(measureTrace, this@pickingWaveOperationItemsResult, waveId, isShowEntirePackages)
    }

    // From V19 onward nothing is loaded here, so the map below is empty and every level's
    // packOperationsForPackages ends up null.
    val opsByPackageLevelResult: Try<List<PackOperation>>? = if (ErpService.getInstance().isV19andHigher) {
        null
    } else {
        val domain = arrayOf(
            OEDomain.neq("package_level_id", false),
            OEDomain.eq(StockPicking.getBatchField(), waveId)
        )
        packOperationsRepository.loadPackOperations(domain)
    }

    // A failed or skipped load becomes an empty map rather than an error. If two operations share
    // an id, associate keeps the last one.
    val packOperationsById: Map<ErpId, PackOperation> = opsByPackageLevelResult
        ?.mapSuccessCatching { ops ->
            ops.associate { it.id to PackOperation(it) }
        }
        ?.getOrNull()
        .orEmpty()

    // Levels load only when whole packages are shown, pickingIds is non-empty and field metadata
    // for the level model exists. Otherwise an already completed empty success is used, so the
    // await below works the same either way.
    val stockPackageLevelsAsync: Deferred<Try<List<StockPackageLevel>>> = if (isShowEntirePackages &&
        pickingIds.isNotEmpty() &&
        !FieldsProvider.getInstance().getFields(StockPackageLevel.getModel()).isNullOrEmpty()
    ) {
        scope.async {
            stockPackageLevelAsync(
                pickingWaveOperationItemsRepository = this@pickingWaveOperationItemsResult,
                pickingIds = pickingIds
            )
        }
    } else {
        CompletableDeferred(Try.Success(emptyList()))
    }

    val operationsToPickResult = operationsToPickDeferred.await()

    val stockPackageLevelsResult = stockPackageLevelsAsync.await()

    val measureInitialStockPickingItemsStart = SystemClock.elapsedRealtime()
    // Keeps one product per key among pack-operation items. For example, three operations covering
    // two products yield two entries. The time this step takes is added to the trace metric.
    val pickingToPutDownResult = operationsToPickResult.mapSuccessCatching { pickingItems ->
        pickingItems.asSequence()
            .filterIsInstance<TransferOperationItem.PackOperationItem>()
            .mapNotNull { it.packOperation.product }
            .distinctBy { it.key }
            .toList()
    }
    measureTrace.incrementMetric(
        "initialStockPickingItems_ms",
        SystemClock.elapsedRealtime() - measureInitialStockPickingItemsStart
    )

    // A pick failure returns here before the complete operations are awaited. Returning does not
    // cancel that job, which is still running in scope.
    val operationsToPick = operationsToPickResult.getOrElse { return it }

    val completeOperations = completeOperationsDeferred.await()

    val completeOperationsWithoutEmptyPackages = completeOperations.getOrElse { return it }
    val pickingToPutDown = pickingToPutDownResult.getOrElse { return it }

    return stockPackageLevelsResult.mapSuccessCatching { levels ->
        // Attaches the known pack operations to every level; levels without any get null
        val levelsWithPackOperations = levels.fold(emptyList<TransferOperationItem>()) { items, stockPackageLevel ->
            stockPackageLevel.packOperationsForPackages = stockPackageLevel.moveLineIds
                ?.mapNotNull { packOperationsById[it] }
                ?.takeIf { it.isNotEmpty() }

            // The assignment above mutates each StockPackageLevel in place, so the done levels
            // wrapped further down carry their attached operations.
            items + TransferOperationItem.PackageLevelItem(stockPackageLevel)
        }

        val groupedItems: List<TransferOperationItem> = operationsToPick.groupTransferOperationItemsForOdoo11(
            isGroupLine = isGroupLine
        )

        // Only done levels are added, placed after the complete operations.
        val packageLevels: List<TransferOperationItem> = (completeOperationsWithoutEmptyPackages +
                levels.filter { it.isDone }.map { TransferOperationItem.PackageLevelItem(it) })

        PickingWaveOperationItems(
            pickingOperationItems = groupedItems,
            packageLevels = packageLevels,
            productsForNewPackages = pickingToPutDown
        )
    }
}
