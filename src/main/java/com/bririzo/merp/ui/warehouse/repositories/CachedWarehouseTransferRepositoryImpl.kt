package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository for warehouse transfer data that caches pack operations.
 * Loads additional barcodes and pack operations through the data service,
 * using the cache where possible.
 */
class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    private val dataService by lazy { DataService() }

    override suspend fun getAdditionalBarcodes(ids: List<ErpId>): Try<List<ProductBarcodeMulti>> {
        val request = LoadModelDataRequest(
            ProductBarcodeMulti.getModel(),
            ids,
            ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())
        )

        // The request is started before switching context; only the await runs on the IO
        // dispatcher.
        val deferred = dataService.loadModelDataAsync<ProductBarcodeMulti>(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun getAdditionalBarcodes(
        domain: Array<Any>,
        fields: Set<String>,
        limit: Int
    ): Try<List<ProductBarcodeMulti>> {
        val request = LoadDataRequest(
            ProductBarcodeMulti.getModel(),
            fields.intersect(ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())),
            domain,
            controller = ErpPageController(0, limit, "")
        )
        val deferred = dataService.loadDataAsync<ProductBarcodeMulti>(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun getPackOperations(
        pickingId: ErpId,
        ids: List<ErpId>
    ): Try<List<PackOperation>> {
        val stopwatch = Trace.create("CachedWarehouseTransferRepositoryImpl.getPackOperations")

        stopwatch.start()
        try {
            // A null cache result counts as empty, so every id is loaded.
            val cached = CacheService.getCachedPackOperations(pickingId, ids) ?: emptyList()
            val cachedIds = cached.mapNotNull(PackOperation::id).toSet()
            // minus with a set removes every occurrence of a cached id, so duplicates in ids are
            // dropped too.
            val idsToLoad = ids.minus(cachedIds)

            if (idsToLoad.isEmpty()) {
                // Counted only when every id came from cache; partial hits record no metric.
                stopwatch.incrementMetric("cache_hit", 1)
                return Try.Success(cached)
            } else {
                val result = loadPackOperations(idsToLoad)
                if (result is Try.Success<List<PackOperation>>) {
                    CacheService.addPackOperations(pickingId, result.value)
                    // The merged list holds the cached operations first, then the loaded ones, not
                    // the order of ids.
                    return result.map { cached + it }
                }
                return result
            }
        } finally {
            // Stops the trace on every return path and on exceptions.
            stopwatch.stop()
        }
    }

    override suspend fun getPackOperations(
        domain: Any,
        fields: Set<String>,
        limit: Int
    ): Try<List<PackOperation>> {
        val request = LoadDataRequest(
            PackOperation.getModel(),
            fields.intersect(PackOperation.fields(PackOperation.getFields())),
            domain,
            controller = ErpPageController(0, limit, "")
        )
        val deferred = dataService.loadDataAsync<PackOperation>(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun loadPackOperations(
        pickingId: ErpId,
        ids: List<ErpId>
    ): Try<List<PackOperation>> {
        // Always loads from the server, skipping the cache check, and caches only a successful
        // result.
        return loadPackOperations(ids).also { result ->
            if(result is Try.Success<List<PackOperation>>) {
                CacheService.addPackOperations(pickingId, result.value)
            }
        }
    }

    override suspend fun getPackOperation(id: ErpId, fields: Set<String>?): Try<PackOperation> {
        // first throws if the loaded list is empty.
        return loadPackOperations(listOf(id), fields).map(List<PackOperation>::first)
    }

}
