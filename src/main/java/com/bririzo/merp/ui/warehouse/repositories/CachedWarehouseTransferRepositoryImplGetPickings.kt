/*
 * Awaits a deferred record query and maps every returned record to a StockPicking, passing a
 * failed query result through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetPickings(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPicking>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            // An empty record list yields an empty list rather than an error.
            result.value.map { StockPicking(it) }
        }

        is Try.Error -> result
    }
}
