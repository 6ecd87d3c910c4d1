/*
 * Converts an awaited record list into StockLocation values and returns an upstream Try.Error as
 * is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockLocation
import kotlinx.coroutines.Deferred

private suspend fun toStockLocations(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockLocation>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> try {
            // Mapping keeps record order: records [a, b] become [StockLocation(a),
            // StockLocation(b)].
            Try.Success(result.value.map(::StockLocation))
        } catch (e: Throwable) {
            Try.Error(e)
        }
        is Try.Error -> result
    }
}
