package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    // Reloads pack operations (and package levels when whole packages are moved), merges them with the
    // current ones, caches them and builds the picking items, recording timings on a performance trace.
    override suspend fun reloadPackOperations(
        ids: List<ErpId>,
        stockMoves: List<StockMove>,
        pickingId: ErpId,
        isNewRoutingModule: Boolean,
        isMoveEntirePackages: Boolean,
        currentPackOperations: List<PackOperation>,
        currentPackageLevels: List<StockPackageLevel>
    ): Try<StockPickingItemsData> {
        // Keeps at most the last 100 characters of the trace name, so an over-long name loses its
        // leading part.
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.reloadPackOperations".takeLast(100))
        trace.start()
        try {
            trace.putAttribute("isRoutingModule", isNewRoutingModule.toString())

            // A failed fetch is returned as is, and none of the timing metrics are recorded.
            val packOperations = when (val packOperationsResult = getPackOperationsByIds(ids = ids)) {
                is Try.Success -> packOperationsResult.value
                is Try.Error -> return packOperationsResult
            }

            // Any exception during processing or caching becomes a Try.Error instead of
            // propagating to the caller.
            return try {
                val packOperationsProcessStart = SystemClock.elapsedRealtime()

                val packageLevels = when (isMoveEntirePackages) {
                    true -> {
                        // Fetched levels come first, then current levels whose id is not among
                        // these keys. For example, keys {5} with current levels 5 and 7 keep the
                        // fetched 5 and the current 7.
                        val packagesIds = packOperations.mapNotNull { it.packageLevel?.key }.toSet()

                        val packageLevels = when {
                            // Package levels are fetched only when some operation refers to one
                            // and the model has fields.
                            packagesIds.isNotEmpty() && FieldsProvider.getInstance().getFields(StockPackageLevel.getModel()).isNotEmpty() ->
                                getStockPackageLevelByIds(ids = packagesIds.toList()).getOrEmpty()

                            else -> emptyList()
                        } + currentPackageLevels.filter { it.id !in packagesIds }

                        packageLevels
                    }

                    // Without whole-package moves no package levels are passed on, not even the
                    // current ones.
                    false -> emptyList()
                }

                // Nested operations replace their parent; freshly loaded operations override cached ones by id
                val packOperationSet =
                    ((currentPackOperations.flatMap { it.packOperationsOdoo11?.filterNotNull()?.takeIf { packOperation -> packOperation.isNotEmpty() } ?: listOf(it) }.associateBy { it.id }) +
                            (packOperations.associateBy { it.id })).values.toList()

                // add pack operations to cache using CacheService
                val cacheStart = SystemClock.elapsedRealtime()
                CacheService.addPackOperations(pickingId, packOperationSet)
                trace.incrementMetric("cache_pack_operations_ms", SystemClock.elapsedRealtime() - cacheStart)

                val itemsStart = SystemClock.elapsedRealtime()
                val items = getStockPickingListItemsFromPackOperations(
                    packOperations = packOperationSet,
                    packageLevels = packageLevels,
                    stockMoves = stockMoves,
                    pickingId = pickingId,
                    isMoveEntirePackages = isMoveEntirePackages
                )
                trace.incrementMetric("getStockPickingListItemsFromPackOperations_ms", SystemClock.elapsedRealtime() - itemsStart)

                val data = StockPickingItemsData(
                    packOperations = packOperationSet,
                    stockMoves = stockMoves,
                    stockPickingList = items
                )
                // Covers everything after the operations fetch: package levels, merge, cache and
                // item building.
                trace.incrementMetric("process_pack_operations_ms", SystemClock.elapsedRealtime() - packOperationsProcessStart)
                Try.Success(data)
            } catch (e: Throwable) {
                Try.Error(e)
            }
        } finally {
            // Runs on every path, including the early return of a failed fetch, so the trace is
            // always stopped.
            trace.stop()
        }
    }
}
