/*
 * Awaits a deferred record query and maps each record to a StockPackageLevel, returning a failed
 * query result as it is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetStockPackageLevel(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPackageLevel>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            // An empty record list yields an empty list; the conversions all run within a single
            // Try.wrap call.
            result.value.map { StockPackageLevel(it) }
        }

        is Try.Error -> result
    }
}
