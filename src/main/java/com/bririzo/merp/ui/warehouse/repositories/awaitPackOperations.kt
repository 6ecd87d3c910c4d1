/*
 * Awaits a deferred record query and turns each record into a PackOperation in the same order,
 * returning an error result unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

internal suspend fun awaitPackOperations(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<PackOperation>> {
    // An empty record list gives an empty list inside a success, not an error.
    return when(val result = recordsAsync.await()) {
        is Try.Error -> result
        is Try.Success -> result.mapCatching { records ->
            records.map { record ->
                PackOperation(record)
            }
        }
    }
}
