package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.Deferred

/**
 * 1. Await for the records.
 * 2. Map the records to a List of UOMs.
 * 3. Return the result Success or an Error.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.loadUoms(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<UnitOfMeasure>> {
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // This does the same mapping as getUomsByDomain, but the result is not added to
                // CacheService.
                records.map { UnitOfMeasure(it) }
            }
        }
}
