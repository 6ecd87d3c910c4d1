/*
 * Suspends on a deferred record load and, on success, writes the converted operations into the
 * shared BatchCacheService under the wave id. The merge uses the batchCacheData snapshot supplied
 * by the caller, not a fresh read of the cache.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheData
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService
import kotlinx.coroutines.Deferred

/** Converts the loaded records to pack operations and merges them into the wave's cache entry. */
internal suspend fun loadPackOperationsByPicking(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
    batchCacheData: BatchCacheData?,
    waveId: ErpId,
): Try<List<PackOperation>> {
    val result = recordsAsync.await()
        .map { response -> response.map { record -> PackOperation(record) } }

    // A failed load skips the cache write, and its error is passed back as is.
    if (result.isSuccess()) {
        val operations = result.value()
        // With no existing entry, a new one is built with a null first field. Otherwise,
        // operations already cached under the same id are overwritten by the loaded ones.
        BatchCacheService.putInCache(
            waveId,
            batchCacheData?.copy(
                packOperations = batchCacheData.packOperations +
                        operations.associateBy { operation -> operation.id }
            ) ?: BatchCacheData(
                null,
                packOperations = operations.associateBy { operation -> operation.id }
            )
        )
    }
    return result
}
