package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    // Reads the unit of measure from the cache first and loads it remotely on a miss.
    override suspend fun getUom(pickingId: ErpId, id: ErpId): Try<UnitOfMeasure> {
        val trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getUom")
        trace.start()
        try {
            val cached = CacheService.getCachedUom(pickingId, id)
            if (cached != null) {
                trace.incrementMetric("cache_hit", 1L)
                return Try.Success(cached)
            }
            val result = loadUom(id)
            // Only successful loads are cached, so a failed id is requested again on the next
            // call.
            if (result is Try.Success) {
                CacheService.addUom(pickingId, result.value)
            }
            return result
        } finally {
            trace.stop()
        }
    }

    // Takes the cached units that were asked for and loads only the missing ones.
    override suspend fun getUoms(pickingId: ErpId, ids: List<ErpId>): Try<List<UnitOfMeasure>> {
        val trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getUoms")
        trace.start()
        try {
            // Duplicate ids collapse here. An empty list leaves nothing missing, so it returns an
            // empty success that is counted as a cache hit.
            val idSet = ids.toSet()
            val cached = CacheService.getCachedUoms(pickingId)
                ?.filter { idSet.contains(it.id) }
                ?.associateBy { it.id }
                ?: emptyMap()
            val missing = idSet - cached.keys
            if (missing.isEmpty()) {
                trace.incrementMetric("cache_hit", 1L)
                return Try.Success(cached.values.toList())
            }
            val loaded = loadUoms(missing.toList())
            if (loaded is Try.Success) {
                CacheService.addUoms(pickingId, loaded.value)
            }
            return when (loaded) {
                is Try.Success -> try {
                    // Loaded units come before cached ones, so the result does not follow the
                    // order of ids, and a repeated id appears once.
                    Try.Success(loaded.value + cached.values)
                } catch (e: Throwable) {
                    Try.Error(e)
                }
                is Try.Error -> loaded
            }
        } finally {
            trace.stop()
        }
    }

    override suspend fun getUomsByDomain(pickingId: ErpId, domain: Any?): Try<List<UnitOfMeasure>> {
        val request = LoadDataRequest(
            UnitOfMeasure.getModel(),
            UnitOfMeasure.fields(UnitOfMeasure.getFields()),
            domain
        )
        // The request starts before the switch to Dispatchers.IO. Only the await and the mapping
        // run there.
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            try {
                val uoms = deferred.await().result.records.map { UnitOfMeasure(it) }
                CacheService.addUoms(pickingId, uoms)
                Try.Success(uoms)
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }
    }

    private suspend fun loadUom(id: ErpId): Try<UnitOfMeasure> {
        return when (val result = loadUoms(listOf(id))) {
            is Try.Success -> try {
                // An empty load result makes first() throw, and that is returned as Try.Error
                // instead of being thrown.
                Try.Success(result.value.first())
            } catch (e: Throwable) {
                Try.Error(e)
            }
            is Try.Error -> result
        }
    }
}
