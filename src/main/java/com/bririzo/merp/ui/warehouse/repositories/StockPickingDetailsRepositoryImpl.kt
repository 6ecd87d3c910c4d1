package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Deferred

class StockPickingDetailsRepositoryImpl {

	/**
	 * Synchronizes data received asynchronously from several sources.
	 */
	/** Package levels could be null. */
	private suspend fun stockPickingListItemsAsync(
		stockMovesDeferred: Deferred<Try<List<StockMove>>>,
		packOperationsDeferred: Deferred<Try<List<PackOperation>>>,
		pickingId: ErpId,
		trace: Trace,
		packageLevelsDeferred: Deferred<List<StockPackageLevel>?>?,
		showEntirePackage: Boolean
	): Try<StockPickingListItems> {
		// download data
		val stockMoves = stockMovesDeferred.await()
		// Moves are awaited first, so an error here returns before pack operations are awaited;
		// whichever fetch fails first decides the error returned.
		if (stockMoves !is Try.Success) {
			return stockMoves as Try.Error
		}

		val stockMoveItems = stockMoves.value
		val packOperations = packOperationsDeferred.await()
		if (packOperations !is Try.Success) {
			return packOperations as Try.Error
		}

		val packOperationItems = packOperations.value
		val stockLotKeys = packOperationItems
			.mapNotNull { it.lot?.key }
			.distinct()

		// Keys are deduplicated so each lot is cached only once; operations without a lot add
		// none.
		CacheService.cacheLots(pickingId, stockLotKeys) { cacheLotsCallback(stockLotKeys) }

		return try {
			// Timing starts before awaiting package levels, so the metric includes that wait as
			// well as building the items.
			val start = SystemClock.elapsedRealtime()

			// A null deferred yields null package levels.
			val packageLevels = packageLevelsDeferred?.await()
			// the second parameter keeps its default value
			val result = getStockPickingListItemsFromPackOperations(
				packOperationItems,
				packageLevels = packageLevels,
				stockMoves = stockMoveItems,
				pickingId = pickingId,
				showEntirePackage = showEntirePackage
			)

			val totalTime = SystemClock.elapsedRealtime() - start
			trace.incrementMetric("getStockPickingListItemsFromPackOperations" + "_ms", totalTime)
			Try.Success(result)
		} catch (e: Throwable) {
			Try.Error(e)
		}
	}
}
