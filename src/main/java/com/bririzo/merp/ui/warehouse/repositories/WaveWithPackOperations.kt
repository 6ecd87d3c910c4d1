/*
 * Combines a wave with its pickings and pack operations, starting both loads in the caller's
 * coroutine scope before awaiting either. Each load is either an async call on impl or a completed
 * deferred that holds cached data or an empty list. Failures are checked in order (wave, then
 * pickings, then pack operations), and the first one found is returned.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.tryCatching
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.waveWithPackOperations(
    stockPickingWaveTry: Try<StockPickingWave>,
    cachedPickings: Collection<StockPicking>,
    cachedPackOperations: Collection<PackOperation>,
    impl: CachedBatchTransferRepositoryImpl,
    waveId: ErpId
): Try<Triple<StockPickingWave, List<StockPicking>, List<PackOperation>>> {
    // A failed wave returns before any load starts.
    val stockPickingWave = stockPickingWaveTry.getOrElse { return it }

    val stockPicking: Deferred<Try<List<StockPicking>>> = when {
        !stockPickingWave.fieldPickings.isNullOrEmpty() ->
            if (cachedPickings.isEmpty()) {
                async { impl.wavePickings(stockPickingWave) }
            } else {
                // Cached pickings lacking any of the required fields have to be loaded again
                val wantedFields = StockPicking.fields(StockPicking.getFields())
                // A picking is complete when its keys hold every wanted field; for example, if
                // fields a and b are wanted and a picking's keys are {a}, that picking is
                // incomplete.
                val (fullyFetched, incompletelyFetched) = cachedPickings
                    .partition { picking -> wantedFields.minus(picking.keys()).isEmpty() }
                if (incompletelyFetched.isNotEmpty()) {
                    async { impl.mergedPickings(incompletelyFetched, fullyFetched) }
                } else {
                    // Every cached picking is complete, so no request is made.
                    CompletableDeferred<Try<List<StockPicking>>>(Try.Success(fullyFetched.toList()))
                }
            }
        else ->
            CompletableDeferred<Try<List<StockPicking>>>(Try.Success(emptyList()))
    }

    // Order matters here: the V13 routing case must come before the plain operationsToPick case,
    // which would otherwise take it.
    val packOperations: Deferred<Try<List<PackOperation>>> = when {
        !stockPickingWave.operationsToPick.isNullOrEmpty()
                && ErpService.getInstance().isV13
                && stockPickingWave.isNewRoutingModuleInstalled ->
            async { impl.outgoingPackOperations(waveId) }
        !stockPickingWave.operationsToPick.isNullOrEmpty() ->
            async { impl.wavePackOperations(stockPickingWave) }
        stockPickingWave.fieldPickings.isNullOrEmpty() ->
            CompletableDeferred<Try<List<PackOperation>>>(Try.Success(emptyList()))
        // This branch is reached only when operationsToPick is empty but the wave has pickings.
        cachedPackOperations.isNotEmpty() ->
            CompletableDeferred<Try<List<PackOperation>>>(Try.Success(cachedPackOperations.toList()))
        else ->
            async { impl.wavePackOperationsByPicking(stockPickingWave) }
    }

    // Both loads are already running; pickings is awaited first, so its failure wins over a
    // pack-operation failure.
    val pickings = stockPicking.await().getOrElse { return it }
    val packOperationList = packOperations.await().getOrElse { return it }
    return tryCatching {
        Triple(stockPickingWave, pickings, packOperationList)
    }
}
