/*
 * Awaits a deferred record query and turns its first record into a StockPicking, passing a failed
 * query result through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetPicking(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<StockPicking> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            // Records after the first are ignored, and first() throws on an empty list; that throw
            // happens inside Try.wrap.
            StockPicking(result.value.first())
        }

        is Try.Error -> result
    }
}
