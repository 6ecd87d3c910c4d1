/*
 * Awaits picking records, converts each one to a StockPicking and returns only the first.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

suspend fun loadStockPicking(
    stockPicking: Deferred<Try<List<ErpRecord>>>
): Try<StockPicking> = stockPicking.await().flatMapValues {
    tryOf {
        it.map { StockPicking(it) }
    }
}.flatMapValues {
    // On an empty list, first() throws NoSuchElementException; the call sits inside tryOf.
    tryOf { it.first() }
}
