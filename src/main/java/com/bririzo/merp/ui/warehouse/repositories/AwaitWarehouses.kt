/*
 * Awaits a deferred record query and builds one Warehouse per record.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.Deferred

suspend fun awaitWarehouses(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<Warehouse>> {
    // Construction runs inside flatMap and Try.runCatching; list order is kept, and no records
    // give an empty list.
    return recordsAsync.await().flatMap { records -> Try.runCatching { records.map { Warehouse(it) } } }
}
