/*
 * Awaits a started request for picking records and converts all of them into StockPicking objects,
 * unlike loadStockPicking, which keeps only the first.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

suspend fun loadStockPickings(
    stockPicking: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPicking>> = stockPicking.await().flatMapValues {
    tryOf {
        it.map { StockPicking(it) }
    }
}
