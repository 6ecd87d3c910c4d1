/*
 * Loads a stock picking's ongoing records and sends them into a producer channel, with one result,
 * or two when a partial load runs first. Independent loads run at once as async children: partial
 * and full records, package levels, pack operations for packages, complete operations, stock moves
 * and products. Some of these are chained by passing one deferred into the next.
 * handleOngoingRecords merges each record set with the stock moves into a StockPickingItemsData.
 * On a full success the function caches the products and units of measure, attaches the loaded
 * units to the pack operations, and caches the result before sending it.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs
import com.bririzo.merp.util.groupListItemsToEntirePackagesOdoo19

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope

/**
 * Must run inside a producer, because both results are delivered with send. The result is always
 * sent, whether it succeeded or failed.
 */
internal suspend fun ProducerScope<Try<StockPickingItemsData>>.loadOngoingRecordsStockPickingDetailsData(
    isRoutingModuleOptimized: Boolean,
    showEntirePackages: Boolean,
    impl: StockPickingDetailsRepositoryImpl,
    pickingId: ErpId
) {
    val isV19AndHigher = ErpService.getInstance().isV19andHigher
    // The quick partial load only happens when routing is optimized on a server below v19.
    // Otherwise this is null and just the full result is sent.
    val partialOngoingDeferred = if (isRoutingModuleOptimized && !isV19AndHigher) {
        async {
            impl.ongoingRecordsPartAsync(pickingId)
        }
    } else null

    val ongoingRecordsDeferred = async {
        impl.ongoingRecordsFullAsync(isV19AndHigher, pickingId, isRoutingModuleOptimized)
    }

    val stockPackageLevelDeferred =
        if (showEntirePackages) async { StockPackageLevelAsync(impl, pickingId)() } else null

    // The package-level deferred itself is handed over, so this load can await it. It only exists
    // when entire packages are shown.
    val packOperationsForPackagesDeferred = if (stockPackageLevelDeferred != null) {
        async { impl.packOperationsForPackagesAsync(stockPackageLevelDeferred) }
    } else null

    val completeOperationsDeferred = async { impl.completeOperationsAsync(pickingId, showEntirePackages) }

    // Stock moves get the two operation deferreds and may wait on them. Their own result is
    // awaited right away, because the product ids come from it.
    val stockMovesDeferred = async {
        StockMovesAsync(
            impl,
            pickingId,
            packOperationsForPackagesDeferred,
            completeOperationsDeferred
        )()
    }
    val allStockMoves = stockMovesDeferred.await()

    val getOrEmpty = allStockMoves.getOrEmpty()
    // For example, moves with product keys 5, 5, 7 and one without a product give [5, 7]. An empty
    // list skips the product load.
    val productIdsFromStockMoves = getOrEmpty
        .mapNotNull { it.product?.key }
        .distinct()
    val productsDeferred = if (productIdsFromStockMoves.isNotEmpty()) {
        async(Dispatchers.IO) {
            ProductsAsync(impl, productIdsFromStockMoves)()
        }
    } else null

    // Stays null when showEntirePackages is false.
    val packOperationsForPackages = packOperationsForPackagesDeferred?.await() ?: null
    val stockPackageLevel = stockPackageLevelDeferred?.await() ?: null
    val completeOperations = completeOperationsDeferred.await()

    // The partial records arrive first and are emitted before the full set
    if (partialOngoingDeferred != null) {
        val partialOngoingRecords = partialOngoingDeferred.await()
        val partialOngoingRecordsData = handleOngoingRecords(
            pickingId,
            impl,
            allStockMoves,
            stockPackageLevel,
            completeOperations,
            packOperationsForPackages,
            showEntirePackages,
            partialOngoingRecords
        )
        // The partial data is cached and sent before the full records are awaited. cacheData is
        // then called again for the same picking with the full data.
        if (partialOngoingRecordsData is Try.Success) impl.cacheData(
            pickingId, partialOngoingRecordsData.value
        )
        send(partialOngoingRecordsData)
    }

    val ongoingRecords = ongoingRecordsDeferred.await()
    val ongoingRecordsData = handleOngoingRecords(
        pickingId,
        impl,
        allStockMoves,
        stockPackageLevel,
        completeOperations,
        packOperationsForPackages,
        showEntirePackages,
        ongoingRecords
    )

    if (ongoingRecordsData is Try.Success) {
        // Pack operations from both the to-pick list and the complete list get their units
        // resolved.
        val stockOperations = ongoingRecordsData.value.stockPickingListItems.let { items ->
            items.operationsToPick.mapNotNull { it.packOperation } +
                    items.completeOperations.mapNotNull { it.packOperation }
        }
        val uniqueProducts = productsDeferred?.await()?.getOrNull() ?: emptyList()
        CacheService.cacheProducts(pickingId, uniqueProducts)

        // Maps product id to unit key. For example, product 5 with unit 3 gives 5 to 3, and
        // products without a unit are left out.
        val productsUOMs = uniqueProducts.filter { it.unitOfMeasure != null }
            .associate { it.id to it.unitOfMeasure!!.key }
        val uomToForeignPackOperations = stockOperations
            .filter { it.unitOfMeasure != null }
            .groupBy { it.unitOfMeasure!!.key }
        // Groups operations by their product's unit rather than their own. For example, an
        // operation on product 5 lands under key 3.
        val uomToProductUOMs = stockOperations
            .filter { it.product != null && productsUOMs.containsKey(it.product!!.key) }
            .groupBy { productsUOMs[it.product!!.key]!! }
        // The two key sets are combined as a union, so a unit found in both maps is requested
        // once.
        val uniqueUOMs = (uomToProductUOMs.keys + uomToForeignPackOperations.keys).toList()

        // Replace the bare unit references with the fully loaded units of measure
        val uomsTry = impl.getUoms(uniqueUOMs)
        if (uomsTry is Try.Success) {
            val uoms = uomsTry.value
            CacheService.cacheUoms(pickingId, uoms)

            // Each loaded unit is set as the unit on operations whose own unit key matches. It is
            // set as the product unit on operations whose product uses it. If loading the units
            // fails, the bare references stay in place.
            uoms.forEach { uom ->
                uomToForeignPackOperations[uom.id]?.forEach { packOperation ->
                    packOperation.setUnitOfMeasure(uom)
                }
                uomToProductUOMs[uom.id]?.forEach { packOperation ->
                    packOperation.setProductUnitOfMeasure(uom)
                }
            }
        }
        // Runs after the units are set on operations taken from this same value.
        impl.cacheData(pickingId, ongoingRecordsData.value)
    }
    send(ongoingRecordsData)
}

/**
 * Only succeeds when both the records and the moves succeeded. A failed record load is returned
 * before the moves are looked at.
 */
private fun ProducerScope<Try<StockPickingItemsData>>.handleOngoingRecords(
    id: ErpId,
    impl: StockPickingDetailsRepositoryImpl,
    allStockMoves: Try<List<StockMove>>,
    stockPackageLevel: List<StockPackageLevel>?,
    completeOperations: List<PackOperation>,
    packOperationsForPackages: List<PackOperation>?,
    showEntirePackages: Boolean,
    ongoingRecords: Try<List<ErpRecord>>
): Try<StockPickingItemsData> {
    if (ongoingRecords is Try.Success) {
        val lotIds = ongoingRecords.value.getErpIdsFromPairs("lot_id")
        // The lot ids are handed over with a loader lambda, so CacheService decides when impl
        // actually loads the lots.
        CacheService.cacheLots(id, lotIds) { impl.handleOngoingRecordsLots(lotIds) }

        val erpRecords = ongoingRecords.value
        return allStockMoves.map { moves ->
            val stockPickingListItems = impl.getStockPickingListItems(
                erpRecords,
                moves,
                stockPackageLevel,
                completeOperations,
                packOperationsForPackages
            ).let {
                // Only on v19 and later are list items regrouped into entire packages here.
                if (showEntirePackages && ErpService.getInstance().isV19andHigher) {
                    it.copy(
                        operationsToPick = it.operationsToPick.groupListItemsToEntirePackagesOdoo19(),
                        completeOperations = it.completeOperations.groupListItemsToEntirePackagesOdoo19()
                    )
                } else it
            }

            // Package-level records are dropped and the complete operations are added. distinctBy
            // keeps the first item per id, so a record wins over a complete operation with the
            // same id.
            StockPickingItemsData(
                (erpRecords.filter { record ->
                    record.getStringValue("_type") != "stock.package_level"
                } + completeOperations).distinctBy { it.id },
                moves,
                stockPickingListItems
            )
        }
    } else {
        return ongoingRecords as Try.Error
    }
}
