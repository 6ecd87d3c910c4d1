/*
 * Builds StockMove lists in two ways: by converting records from an already started request, or by
 * asking the repository, with pack operations as a second route.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.flatMap
import com.bririzo.merp.remote.map
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

suspend fun loadStockMoves(
    stockMoves: Deferred<Try<List<ErpRecord>>>
): Try<List<StockMove>> =
    stockMoves.await().flatMapValues {
        tryOf { it.map { StockMove(it) } }
    }

/**
 * The pack operations deferred is awaited only when the first getStockMoves call returns
 * Try.Error. Their move keys are deduplicated and missing moveIds are dropped, so keys a, a, b
 * plus one null fetch [a, b].
 */
suspend fun loadStockMoves(
    repository: StockPickingDetailsRepositoryImpl,
    pickingId: ErpId,
    packOperationsDeferred: Deferred<Try<List<ErpRecord>>>,
): Try<List<StockMove>> = when (val moves = repository.getStockMoves(pickingId, false)) {
    is Try.Success -> moves
    // Fall back to the moves referenced by the pack operations
    is Try.Error -> packOperationsDeferred.await()
        .map { pops -> pops.map { PackOperation(it) } }
        .flatMap { pops ->
            repository.getStockMoves(
                pops
                    .mapNotNull { it.moveId?.key }
                    .distinct()
            )
        }
}
