/*
 * Awaits deferred records and converts each into a StockQuantity in order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Deferred

suspend fun awaitQuantsGroupedByProduct(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockQuantity>> {
    // No grouping happens here: records map one to one, exactly as in awaitQuants, so any grouping
    // must already be in the records.
    return recordsAsync.await().flatMap { records -> Try.runCatching { records.map { StockQuantity(it) } } }
}
