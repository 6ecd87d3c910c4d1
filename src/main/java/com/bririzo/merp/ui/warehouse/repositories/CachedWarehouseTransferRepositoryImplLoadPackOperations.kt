package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

/**
 * 1. Await for the records.
 * 2. Map the records to a List of PackOperations.
 * 3. Return the success or an Error.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.loadPackOperations(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<PackOperation>> {
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // This gives one PackOperation per record, in record order. An empty record list
                // yields an empty list.
                records.map { PackOperation(it) }
            }
        }
}
