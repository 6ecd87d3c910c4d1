/*
 * Loads a stock picking's details by launching pack operations, stock moves, optional package
 * levels and the item list as concurrent async jobs in the caller's scope. The jobs are chained by
 * passing deferreds rather than results. The three awaited results are then merged into
 * StockPickingItemsData. A Firebase Performance trace brackets the whole run, and successful data
 * is cached through the repository before returning.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.TracingScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadStockPickingDetailsDataBody(
    repositoryImpl: StockPickingDetailsRepositoryImpl,
    showEntirePackage: Boolean,
    isNewRoutingModule: Boolean,
    pickingId: ErpId
    ): Try<StockPickingItemsData> {
    // Trace names are kept to their last 100 characters
    val trace = Trace.create("StockPickingDetailsRepositoryImpl.loadStockPickingDetailsData".takeLast(100))
    // The trace starts before the try, so the finally block stops it even when loading throws or
    // is cancelled.
    trace.start()

    try {
        val tracingScope = TracingScope(trace)
        trace.putAttribute("showEntirePackage", showEntirePackage.toString())
        trace.putAttribute("isNewRoutingModule", isNewRoutingModule.toString())

        // Load Data
        val packOperationsDeferred = async {
            repositoryImpl.packOperationsDeferred(pickingId, showEntirePackage)
        }

        val stockMovesDeferred = async {
            // Stock moves are given the pack operations deferred rather than its value, so this
            // job starts immediately and any dependency is resolved inside loadStockMoves.
            loadStockMoves(repositoryImpl, pickingId, packOperationsDeferred)
        }

        val fieldsMap = FieldsProvider.getInstance().getFields(StockPackageLevel.getModel())
        // Package levels are fetched only when the model reports fields and whole packages are
        // shown. With showEntirePackage false, the deferred is null even if fields exist.
        val packageLevels = fieldsMap.isNotEmpty() && showEntirePackage

        val packageLevelsDeferred = when (packageLevels) {
            true -> async {
                loadPackageLevels(repositoryImpl, pickingId)
            }
            false -> null
        }

        // The caching action receives the in-flight pack operations and stock moves deferreds.
        CacheService.cacheProducts(pickingId) {
            getProductsAction(pickingId, packOperationsDeferred, stockMovesDeferred, repositoryImpl)
        }

        // Packages Details data asynchronously
        val stockPickingListItemsDeferred = async {
            repositoryImpl.stockPickingListItemsAsync(stockMovesDeferred, packOperationsDeferred, pickingId, trace, packageLevelsDeferred, showEntirePackage)
        }

        // Wait Packages Details data
        val packOperationsResult = packOperationsDeferred.await()
        val stockMovesResult = stockMovesDeferred.await()
        val stockPickingListItemsResult = stockPickingListItemsDeferred.await()

        // Handle Result
        return when {
            // Data is built and cached only when all three succeed. A throw during construction or
            // cacheData becomes Try.Error.
            packOperationsResult is Try.Success && stockMovesResult is Try.Success && stockPickingListItemsResult is Try.Success -> {
                try {
                    val packOperations = packOperationsResult.value
                    val stockMoves = stockMovesResult.value
                    val stockPickingListItem = stockPickingListItemsResult.value

                    val data = StockPickingItemsData(
                        packOperations = packOperations,
                        stockMoves = stockMoves,
                        stockPickingListItems = stockPickingListItem
                    )
                    repositoryImpl.cacheData(pickingId, data)
                    Try.Success(data)
                } catch (e: Throwable) {
                    Try.Error(e)
                }
            }
            // Failures are returned in a fixed priority, so if both moves and items fail, the
            // moves error wins.
            packOperationsResult is Try.Error -> packOperationsResult
            stockMovesResult is Try.Error -> stockMovesResult
            stockPickingListItemsResult is Try.Error -> stockPickingListItemsResult
            else -> throw NoWhenBranchMatchedException()
        }
    } finally {
        trace.stop()
    }
}
