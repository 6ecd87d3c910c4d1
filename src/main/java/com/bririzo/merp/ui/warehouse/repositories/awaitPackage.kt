/*
 * Awaits a deferred record query and builds a StockQuantPackage from its first record, returning
 * an error result unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Deferred

internal suspend fun awaitPackage(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<StockQuantPackage> {
    return when(val result = recordsAsync.await()) {
        is Try.Error -> result
        is Try.Success -> result.mapCatching {
            // Any records after the first are ignored; an empty list makes first() throw inside
            // mapCatching.
            StockQuantPackage(it.first())
        }
    }
}
