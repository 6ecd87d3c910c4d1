/*
 * Suspends on a deferred list of ErpRecords, then converts each record into a StockQuantity inside
 * the same Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Deferred

suspend fun Deferred<Try<List<ErpRecord>>>.awaitStockQuants() =
    await().map { records ->
        records.map {
            // One StockQuantity per record, so the result keeps the input's order and size.
            StockQuantity(it)
        }
    }
