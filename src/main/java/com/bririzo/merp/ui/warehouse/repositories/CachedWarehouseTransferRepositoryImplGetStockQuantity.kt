/*
 * Awaits a deferred record query and converts every record into a StockQuantity, returning a
 * failed query result unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetStockQuantity(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockQuantity>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            // Output order follows record order, one StockQuantity per record, so three records
            // give a three-item list.
            result.value.map { StockQuantity(it) }
        }

        is Try.Error -> result
    }
}
