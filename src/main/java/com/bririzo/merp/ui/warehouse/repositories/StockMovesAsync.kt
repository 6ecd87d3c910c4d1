/*
 * Fetches a picking's stock moves by picking id. If that fails, it fetches them by the move ids
 * referenced by the picking's pack operations.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

class StockMovesAsync(
    private val impl: StockPickingDetailsRepositoryImpl,
    private val pickingId: ErpId,
    private val packOperationsForPackagesAsync: Deferred<List<PackOperation>>?,
    private val completeOperationsAsync: Deferred<List<PackOperation>>
) {
    /**
     * The pack-operation requests are awaited only on the fallback path. A null package request
     * counts as no operations.
     */
    suspend operator fun invoke(): Try<List<StockMove>> {
        val tTreeStockMoves = impl.getStockMoves(pickingId, false)
        if (tTreeStockMoves is Try.Success) return tTreeStockMoves

        // On failure, load the moves referenced by the pack operations instead
        val packOperations = packOperationsForPackagesAsync?.await().orEmpty() + completeOperationsAsync.await()

        // Operations without a move id are skipped, and a move shared by several operations is
        // requested once.
        val stockMoves = packOperations.mapNotNull { it.moveId?.key }.distinct()
        return impl.getStockMoves(stockMoves)
    }
}
