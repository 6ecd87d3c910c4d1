/*
 * Awaits deferred ERP records and converts each into a StockMove, keeping list order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

suspend fun getStockMoves(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockMove>> =
    recordsAsync.await().flatMap { records ->
        Try { records.map { StockMove(it) } }
    }
