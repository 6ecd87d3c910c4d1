/*
 * Loads all the data for a stock picking's operation list and records the run in a Firebase
 * Performance trace. Pack operations, package levels and stock moves are fetched as concurrent
 * jobs. Product and lot caching are triggered from those same results. When pack records and moves
 * are ready, they are turned into list items and then combined into a StockPickingItemsData, which
 * is cached only on success. Failures are passed along as Try.Error values instead of being
 * thrown.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.TracingScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class StockPickingDetailsLoader(
    private val showEntirePackage: Boolean,
    private val isNewRoutingModule: Boolean,
    private val repository: StockPickingDetailsRepositoryImpl,
    private val packOperationIds: List<ErpId>,
    private val pickingId: ErpId
) {
    /**
     * Declared as a CoroutineScope extension so the async jobs it starts are children of the
     * caller's scope. The result is the first Try.Error found, or the combined data.
     */
    suspend operator fun CoroutineScope.invoke(): Try<StockPickingItemsData> {
        // takeLast keeps at most the last 100 characters, so this shorter name passes through
        // unchanged.
        val traceName = "StockPickingDetailsRepositoryImpl.loadStockPickingDetailsData"
            .takeLast(100)
        val trace: Trace = Trace.create(traceName)
        trace.start()
        try {
            val tracer = TracingScope(trace).apply {
                putAttribute("showEntirePackage", showEntirePackage.toString())
                putAttribute("isNewRoutingModule", isNewRoutingModule.toString())
            }

            // This deferred result is shared by the moves loader, product caching and the later
            // await. That is why it is started before those jobs.
            val packRecords = repository.getPackOperationsByIdsAsync(packOperationIds)
            // Package levels are only loaded when the model has readable fields
            val stockPackageLevels = FieldsProvider.getInstance()
                .getFields(StockPackageLevel.getModel())
                .takeIf { it.isNotEmpty() }
                ?.let {
                    async {
                        loadPackageLevels(repository, pickingId)
                    }
                }

            // Moves loading gets the pending pack records, so it can depend on them without this
            // method awaiting them first.
            val stockMoveRecords = async {
                loadStockMoves(repository, pickingId, packRecords)
            }

            // Product caching receives the still-pending pack and move results rather than awaited
            // values.
            CacheService.cacheProducts(pickingId) {
                loadProductsAction(pickingId, packRecords, stockMoveRecords, repository)
            }

            val records = packRecords.await()
            val moves = stockMoveRecords.await()

            // Mapping a record to PackOperation can throw. Catching it turns a conversion failure
            // into the same Try.Error path as a fetch failure.
            val packRecordsTry: Try<List<PackOperation>> = when (records) {
                is Try.Success -> try {
                    Try.Success(records.value.map { PackOperation(it) })
                } catch (throwable: Throwable) {
                    Try.Error(throwable)
                }
                is Try.Error -> Try.Error(records.value)
            }

            if (packRecordsTry is Try.Success) {
                // Null lots are dropped and duplicates removed. For example, lot keys 5, null, 5
                // and 7 give [5, 7].
                val lots: List<ErpId> = packRecordsTry.value.mapNotNull { it.lot?.key }.distinct()
                CacheService.cacheLots(pickingId, lots) {
                    repository.loadStockPickingLots(lots)
                }
            }

            // A pack-record failure is checked before a moves failure, so when both fail the pack
            // error is reported.
            val operationItems: Try<StockPickingListItems> = when {
                packRecordsTry is Try.Error -> Try.Error(packRecordsTry.value)
                moves is Try.Error -> Try.Error(moves.value)
                else -> {
                    val productOperations = (packRecordsTry as Try.Success).value
                    val pickingMoves = (moves as Try.Success).value
                    try {
                        val startTimeMs = SystemClock.elapsedRealtime()
                        // Package levels are awaited only here, so their fetch overlaps the other
                        // work. The value is null when that job was never started.
                        val packageLevels = stockPackageLevels?.await()
                        val items = repository.getStockPickingListItemsFromPackOperations(
                            packOperations = productOperations,
                            pickingPackageLevels = packageLevels,
                            stockMoves = pickingMoves,
                            pickingId = pickingId,
                            showEntirePackage = showEntirePackage
                        )
                        // The measured time includes waiting for package levels as well as
                        // building the items.
                        tracer.incrementMetric(
                            "getStockPickingListItemsFromPackOperations_ms",
                            SystemClock.elapsedRealtime() - startTimeMs
                        )
                        Try.Success(items)
                    } catch (throwable: Throwable) {
                        Try.Error(throwable)
                    }
                }
            }

            val data: Try<StockPickingItemsData> = when {
                records is Try.Error -> Try.Error(records.value)
                moves is Try.Error -> Try.Error(moves.value)
                operationItems is Try.Error -> Try.Error(operationItems.value)
                else -> try {
                    // The raw pack records are stored here, not the converted PackOperation list.
                    val op = StockPickingItemsData(
                        packOperations = (records as Try.Success).value,
                        stockMoves = (moves as Try.Success).value,
                        stockPickingListItems = (operationItems as Try.Success).value
                    )
                    Try.Success(op)
                } catch (throwable: Throwable) {
                    Try.Error(throwable)
                }
            }
            // Only a successful result is cached, so an error never replaces earlier cached data.
            if (data is Try.Success) {
                repository.cacheData(pickingId, data.value)
            }
            return data
        } finally {
            // Stopping the trace in finally ends it even when an exception or cancellation
            // escapes.
            trace.stop()
        }
    }
}
