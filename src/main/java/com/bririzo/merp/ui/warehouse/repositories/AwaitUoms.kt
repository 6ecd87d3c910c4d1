/*
 * Awaits a deferred record query and turns each record into a UnitOfMeasure.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.Deferred

suspend fun awaitUoms(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<UnitOfMeasure>> {
    // Conversion runs inside flatMap and Try.runCatching; an empty record list maps to an empty
    // list.
    return recordsAsync.await().flatMap { records -> Try.runCatching { records.map { UnitOfMeasure(it) } } }
}
