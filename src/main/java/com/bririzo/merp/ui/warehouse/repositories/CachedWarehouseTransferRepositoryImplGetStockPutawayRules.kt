/*
 * Awaits a deferred record query and converts each record into a StockPutawayRule; an Error from
 * the query is passed back untouched.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import kotlinx.coroutines.Deferred

internal suspend fun CachedWarehouseTransferRepositoryImpl.cachedWarehouseTransferRepositoryImplGetStockPutawayRules(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPutawayRule>> {
    // Awaiting suspends the caller until the query finishes; conversion starts only after a
    // Success arrives.
    return when (val result = recordsAsync.await()) {
        is Try.Success -> Try.wrap {
            result.value.map { StockPutawayRule(it) }
        }

        is Try.Error -> result
    }
}
