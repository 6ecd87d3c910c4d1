/*
 * Turns a pending ErpRecord request into PackOperation objects, passing a request failure through
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.tryCatching
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

internal suspend fun loadPackOperations(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<PackOperation>> {
    val records = recordsAsync.await().getOrElse { return it }
    // The conversion runs inside tryCatching, so its outcome comes back as a Try.
    return tryCatching { records.map { record -> PackOperation(record) } }
}
