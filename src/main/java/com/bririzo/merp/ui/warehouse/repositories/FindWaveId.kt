package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import kotlinx.coroutines.Deferred

/** Returns the id of the first record that has one, or passes the load error through. */
internal suspend fun findWaveId(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<ErpId> {
    val records = recordsAsync.await()
    if (records.isError()) return records as Try.Error
    // Records with a null id are skipped; an empty list or all-null ids yields a bare Try.Error().
    val id = records.value().firstNotNullOfOrNull { it.id }
        ?: return Try.Error()
    return Try.Success(id)
}
