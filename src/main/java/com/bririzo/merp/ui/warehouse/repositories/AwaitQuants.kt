/*
 * Awaits a deferred record query and converts its records into StockQuantity values, keeping their
 * order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Deferred

suspend fun awaitQuants(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockQuantity>> {
    // Mapping happens inside flatMap and Try.runCatching; an empty record list yields an empty
    // list.
    return recordsAsync.await().flatMap { records -> Try.runCatching { records.map { StockQuantity(it) } } }
}
