package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Deferred

/**
 * 1. Await for records.
 * 2. Map records to domain objects.
 * 3. Add uoms to cache if success.
 * 4. Return the result.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.getUomsByDomain(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
    pickingId: ErpId,
): Try<List<UnitOfMeasure>> {
    // await() sits outside catching, so if the Deferred failed or was cancelled, its exception is
    // thrown here.
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // An empty record list maps to an empty list.
                records.map { UnitOfMeasure(it) }
            }
        }
        .onSuccess {
            // This runs after mapping, so the cache keyed by pickingId gets UnitOfMeasure objects,
            // not raw records.
            CacheService.addUoms(pickingId, it)
        }
}
