/*
 * Awaits records and wraps their StockProductionLot conversion in a Try, so fetch and mapping
 * failures reach the caller as one result type.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import kotlinx.coroutines.Deferred

private suspend fun toStockLots(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockProductionLot>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> try {
            // A throw while mapping any record turns the whole result into Try.Error.
            Try.Success(result.value.map(::StockProductionLot))
        } catch (e: Throwable) {
            Try.Error(e)
        }
        is Try.Error -> result
    }
}
