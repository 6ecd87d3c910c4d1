/*
 * Loads a picking's stock moves by picking id, and only if that fails rebuilds them from the
 * picking's pack operations. The caller supplies those operations as a Deferred, which is awaited
 * only on the fallback path, so a successful first lookup never waits on it.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

class StockMovesDeferred(
    private val repository: StockPickingDetailsRepositoryImpl,
    private val pickingId: ErpId,
    private val packOperationsDeferred: Deferred<Try<List<ErpRecord>>>
) {
    suspend operator fun invoke(): Try<List<StockMove>> {
        return with(repository) {
            when (val stockMoves = getStockMoves(pickingId, showErrorDialog = false)) {
                is Try.Success -> stockMoves
                // Falls back to the moves referenced by the picking's pack operations
                is Try.Error -> {
                    val packOperations = when (val loaded = packOperationsDeferred.await()) {
                        is Try.Success -> try {
                            // Any exception thrown while wrapping records as PackOperation becomes
                            // a Try.Error instead of escaping the coroutine.
                            Try.Success(loaded.value.map { PackOperation(it) })
                        } catch (e: Throwable) {
                            Try.Error(e)
                        }
                        is Try.Error -> loaded
                    }
                    // Only distinct, non-null move ids are requested: operations referencing moves
                    // 5, 5 and none request just move 5.
                    when (packOperations) {
                        is Try.Success -> getStockMoves(packOperations.value.mapNotNull { it.moveId?.key }.distinct())
                        is Try.Error -> packOperations
                    }
                }
            }
        }
    }
}
