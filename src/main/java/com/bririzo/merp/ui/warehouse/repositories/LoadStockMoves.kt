package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

suspend fun loadStockMoves(
    stockMoves: Deferred<Try<List<ErpRecord>>>
): Try<List<StockMove>> =
    stockMoves.await().flatMapValues {
        // Each record becomes one StockMove, in the same order as the records.
        tryOf { it.map { StockMove(it) } }
    }
