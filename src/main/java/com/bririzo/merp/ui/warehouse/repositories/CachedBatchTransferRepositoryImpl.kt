/*
 * Serves batch-transfer waves and their pickings, pack operations, warehouses and picking types
 * from a per-wave cache in BatchCacheService, and loads from the server through DataService when
 * that cache falls short. Each read looks up the wave's BatchCacheData and checks whether the
 * cached entries cover the request. On a full hit it bumps a "cache_hit" counter on the
 * surrounding performance trace and returns. Otherwise it starts a request, awaits it on
 * Dispatchers.IO and merges successful results back into the wave's entry. The write and action
 * calls (update, validate, assign, confirm, create) go straight to the server and never touch the
 * cache.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.firebase.perf.trace
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CallKWRequest
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.GetOutgoingRecordsRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.paging.StockPickingWavePagingSource
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheData
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Every remote call goes through the injected DataService, which defaults to a new instance. The
 * class holds no state of its own, so all cached state lives in BatchCacheService and
 * WarehouseOperationsCache.
 */
class CachedBatchTransferRepositoryImpl(
    private val dataService: DataService = DataService()
) : BatchTransferRepository {

    /**
     * The cached wave counts only if its keys include every requested field. A null keys() counts
     * as a miss. On a miss the wave is reloaded with the full default field set, not just the
     * requested fields, so later calls asking for other fields can still hit.
     */
    override suspend fun getWave(
        waveId: ErpId,
        fields: Set<String>
    ): Try<StockPickingWave> = trace("CachedBatchTransferRepositoryImpl.getWave") {
        val cachedData = BatchCacheService.getFromCache(waveId)
        val cachedWave = cachedData?.stockPickingWave
            ?.takeIf { wave -> wave.keys()?.containsAll(fields) == true }
        // For example, if the cached keys are {id, name} and the fields are {name, state},
        // containsAll is false, so the wave is reloaded.
        if (cachedWave != null) {
            incrementMetric("cache_hit", 1L)
            return@trace Try.Success(cachedWave)
        }

        // The result returned is the freshly loaded wave. The cache receives a merge of the old
        // and new fields.
        loadWaveById(waveId).onSuccess { wave ->
            val updatedWave = cachedData?.stockPickingWave ?: StockPickingWave(ErpRecord())
            updatedWave.putAll(wave)
            val updatedCache = cachedData?.copy(
                stockPickingWave = updatedWave
            ) ?: BatchCacheData(
                stockPickingWave = updatedWave
            )
            BatchCacheService.putInCache(waveId, updatedCache)
        }
    }

    /**
     * Returns the wave with its pickings and pack operations. Each of the three parts comes from
     * the cache when it is complete enough, and otherwise from the server. The pickings and
     * operations fetched here are returned but not written to the cache.
     */
    override suspend fun getWaveWithPackOperations(waveId: ErpId): Try<Triple<StockPickingWave, List<StockPicking>, List<PackOperation>>> = trace("CachedBatchTransferRepositoryImpl.getWaveWithPackOperations") {
        val cachedData = BatchCacheService.getFromCache(waveId)
        if (cachedData != null) incrementMetric("cache_hit", 1L)
        val stockPickings = cachedData?.pickings?.values.orEmpty()
        val packOperations = cachedData?.packOperations?.values.orEmpty()
        // A cached wave is only usable when it already holds its pickings and operations
        val stockPickingWave = cachedData
            ?.stockPickingWave
            ?.takeIf { wave ->
                wave.contains("picking_ids") && wave.contains("operations_to_pick")
            }?.let { Try.Success(it) }
            ?: loadWaveById(waveId).onSuccess { wave ->
                if (cachedData != null) {
                    BatchCacheService.putInCache(
                        wave.id, cachedData.copy(stockPickingWave = wave)
                    )
                }
            }

        // When one load fails, its error is returned, but coroutineScope still waits for the other
        // async load to finish first.
        coroutineScope {
            val wave = when (stockPickingWave) {
                is Try.Success -> stockPickingWave.value
                is Try.Error -> return@coroutineScope stockPickingWave
            }
            val pickingsLoading = async {
                // The cached pickings are used only if they cover every id in the wave's picking
                // list. Otherwise all of them are reloaded: cached {1,2} against wave [1,2,3]
                // reloads [1,2,3], not just 3.
                if (stockPickings.isEmpty() || !cachedData?.pickings.orEmpty().keys.containsAll(wave.fieldPickings)) loadPickings(wave.fieldPickings) else Try.Success(stockPickings.toList())
            }
            val packOperationsLoading = async {
                // When the cache lacks any of the wave's operations, every outgoing record of the
                // wave is fetched in one call, not just the missing ids.
                if (packOperations.isEmpty() || !cachedData?.packOperations.orEmpty().keys.containsAll(wave.operationsToPick)) loadOutgoingRecords(waveId) else Try.Success(packOperations.toList())
            }
            val pickings = when (val result = pickingsLoading.await()) {
                is Try.Success -> result.value
                is Try.Error -> return@coroutineScope result
            }
            val operations = when (val result = packOperationsLoading.await()) {
                is Try.Success -> result.value
                is Try.Error -> return@coroutineScope result
            }
            Try.Success(Triple(wave, pickings, operations))
        }
    }

    /**
     * firstOrNull turns an empty result into null, and that null is passed to notNull.
     */
    override suspend fun getStockPicking(
        waveId: ErpId,
        pickingId: ErpId
    ): Try<StockPicking> = getStockPickings(waveId, listOf(pickingId)).map { it.firstOrNull() }.notNull()

    /**
     * Cached pickings are returned without a request. Only the missing ids are loaded. The result
     * lists the loaded pickings first and the cached ones after, so it does not follow the order
     * of pickingIds: ids [5,7,9] with 7 cached gives 5 and 9, then 7.
     */
    override suspend fun getStockPickings(
        waveId: ErpId,
        pickingIds: List<ErpId>
    ): Try<List<StockPicking>> = trace("CachedBatchTransferRepositoryImpl.getStockPickings") {
        if (pickingIds.isEmpty()) return@trace Try.Success(emptyList())
        val cachedData = BatchCacheService.getFromCache(waveId)
        val cachedStockPickings = cachedData?.pickings.orEmpty()
        
        val (idsInCache, idsToLoad) = pickingIds.partition { it in cachedStockPickings } 
            .let { (inCache, toLoad) -> inCache to toLoad }
        
        // The counter grows by the number of ids served from cache, not by one.
        if (idsInCache.isNotEmpty()) incrementMetric("cache_hit", idsInCache.size.toLong())
        
        val cachedResults = idsInCache.mapNotNull { cachedStockPickings[it] }

        if (idsToLoad.isEmpty()) return@trace Try.Success(cachedResults)

        loadPickings(idsToLoad)
            .map { records -> records + cachedResults }
            .onSuccess { loadedPickings ->
                BatchCacheService.updateCache(waveId) { cacheData ->
                    val pickingIdsToCache = cacheData.stockPickingWave?.fieldPickings?.toSet().orEmpty().ifEmpty { return@updateCache cacheData }
                    val pickingsToCache = loadedPickings
                        .filter { it.id in pickingIdsToCache }
                        .associateBy { it.id }
                    cacheData.copy(pickings = cacheData.pickings + pickingsToCache)
                }
            }
    }

    /**
     * Filters the cached operations down to this product, groups them by picking, then
     * concatenates the groups in pickingIds order. Any non-empty cached match is returned without
     * a request, even when some of the given pickings have no cached operations.
     */
    override suspend fun getPackOperationsByPicking(
        waveId: ErpId,
        productId: ErpId,
        pickingIds: List<ErpId>
    ): Try<List<PackOperation>> = trace("CachedBatchTransferRepositoryImpl.getPackOperationsByPicking") {
        val cachedData = BatchCacheService.getFromCache(waveId)
        val startTime = SystemClock.elapsedRealtime()
        val cachedPackOperations = cachedData?.packOperations?.values?.filter { (it.picking != null) && (it.product?.key == productId) }?.groupBy { it.picking?.key }?.let { cache -> pickingIds.flatMap { id -> cache[id].orEmpty() } }
        // Records how long the cache filtering took, in milliseconds, as a trace metric.
        incrementMetric("cachedPackOperations_ms", SystemClock.elapsedRealtime() - startTime)

        if (cachedPackOperations.isNullOrEmpty()) {
            // The server query selects this product's operations within the given pickings.
            val domain = listOf(
                OEDomain.eq("product_id", productId),
                OEDomain.`in`("picking_id", pickingIds)
            )
            val packOperationsRequest = LoadDataRequest(
                model = PackOperation.getModel(),
                fields = PackOperation.fields(PackOperation.getFieldsWO()),
                domain = domain
            )
            // The request is already started by loadDataAsync. Only the await runs on
            // Dispatchers.IO.
            val deferred = dataService.loadDataAsync(packOperationsRequest)
            withContext(Dispatchers.IO) {
                deferred.await()
                    .map { records -> records.map { PackOperation(it) } }
                    .onSuccess { loaded ->
                        if (cachedData != null) {
                            BatchCacheService.putInCache(
                                waveId,
                                cachedData.copy(packOperations = cachedData.packOperations + loaded.associateBy { it.id })
                            )
                        }
                    }
            }
        } else {
            incrementMetric("cache_hit", 1L)
            Try.Success(cachedPackOperations)
        }
    }

    /**
     * Keeps each requested id whose cached operation has this product. If ids [10,11] are asked
     * for and only 10 is cached for the product, [10] is returned without a request. The server is
     * queried only when no id matches.
     */
    override suspend fun getPackOperationsByIds(
        waveId: ErpId,
        productId: ErpId,
        ids: List<ErpId>
    ): Try<List<PackOperation>> = trace("CachedBatchTransferRepositoryImpl.getPackOperationsByIds") {
        val cachedData = BatchCacheService.getFromCache(waveId)
        val cachedPackOperations = cachedData?.packOperations?.let { cache ->
            ids.mapNotNull { cache[it]?.takeIf { packOperation -> packOperation.product?.key == productId } }
        }
        if (cachedPackOperations.isNullOrEmpty()) {
            val domain = listOf(
                OEDomain.eq("product_id", productId),
                OEDomain.`in`("id", ids)
            )
            val packOperationsRequest = LoadDataRequest(
                model = PackOperation.getModel(),
                fields = PackOperation.fields(PackOperation.getFieldsWO()),
                domain = domain
            )
            val deferred = dataService.loadDataAsync(packOperationsRequest)
            withContext(Dispatchers.IO) {
                deferred.await()
                    .map { records -> records.map { PackOperation(it) } }
                    .onSuccess { loaded ->
                        if (cachedData != null) {
                            BatchCacheService.putInCache(
                                waveId,
                                cachedData.copy(packOperations = cachedData.packOperations + loaded.associateBy { it.id })
                            )
                        }
                    }
            }
        } else {
            incrementMetric("cache_hit", 1L)
            Try.Success(cachedPackOperations)
        }
    }

    /**
     * Sends the field changes to the server and returns the wave id on success. The cached wave is
     * not refreshed here.
     */
    override suspend fun updateWave(waveId: ErpId, record: ErpRecord): Try<ErpId> {
        val updateRequest = UpdateModelRequest(
            modelId = waveId,
            model = StockPickingWave.getModel(),
            record = record
        )
        val deferred = dataService.updateModelAsync(updateRequest)
        return withContext(Dispatchers.IO) {
            deferred.await().map { waveId }
        }
    }

    override suspend fun validateWave(waveId: ErpId): Try<BaseAction> {
        // The method name comes from StockPickingWave.getActionDone(). The wave id is passed as a
        // one-element argument list.
        val request = CallKWRequest(StockPickingWave.getModel(), StockPickingWave.getActionDone(), listOf(waveId))
        val deferred = dataService.callKWGenericAsync(request, BaseAction::class)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun assignWave(waveId: ErpId): Try<ErpBaseResponse> {
        // Here the id list is itself wrapped in a list, so the server receives the ids as the
        // first positional argument.
        val params = listOf(listOf(waveId))
        val request = CallKWRequest(StockPickingWave.getModel(), "action_assign", params)
        val deferred = dataService.callKWAsync(request, ErpBaseResponse::class)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun confirmWave(waveId: ErpId): Try<BaseAction> {
        // The button method depends on the server version flag: "action_confirm" on v14 and
        // higher, "confirm_picking" below that.
        val action = if (ErpService.getInstance().isV14AndHigher) "action_confirm" else "confirm_picking"
        val request = CallButtonRequest(
            model = StockPickingWave.getModel(),
            ids = listOf(waveId),
            method = action
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override fun getStockPickingWaves(
        domain: List<Any>,
        query: String
    ): Flow<PagingData<StockPickingWave>> {
        // Pages are 20 records, and the initial load is also 20. The factory builds a new paging
        // source each time the Pager needs one, with the same domain and query. Paged waves bypass
        // the per-wave cache.
        return Pager(
            config = PagingConfig(pageSize = 20, initialLoadSize = 20),
            pagingSourceFactory = {
                StockPickingWavePagingSource(
                    dataService = dataService,
                    domain = domain,
                    query = query
                )
            }
        ).flow
    }

    override suspend fun createWave(record: ErpRecord): Try<ErpId> {
        val erpId = ErpService.getInstance()
        val model = StockPickingWave.getModel()
        // Below v17 a plain create request returns the new id directly. From v17 on a web save is
        // sent and its response is passed to findWaveId to get the id.
        if (!erpId.isV17AndHigher) {
            val request = CreateModelRequest(
                record = record,
                model = model
            )
            val deferred = dataService.createModelAsync(request)
            return withContext(Dispatchers.IO) {
                deferred.await()
            }
        }

        val request = WebSaveRequest(record = record, model = model)
        val deferred = dataService.webSave(request)
        return withContext(Dispatchers.IO) {
            findWaveId(deferred)
        }
    }

    /**
     * Each id is looked up first in the wave's own cache, then in the global
     * WarehouseOperationsCache. Only ids found in neither are loaded. Ids [1,2,2,3], with 1 cached
     * for the wave and 3 cached globally, load only 2 and return [1,3,2]. Duplicates collapse
     * because results are keyed by id.
     */
    override suspend fun getWarehouses(
        waveId: ErpId,
        warehouseIds: List<ErpId>
    ): Try<List<Warehouse>> = trace("CachedBatchTransferRepositoryImpl.getWarehouses") {
        val caches = BatchCacheService.getFromCache(waveId)?.warehouses
        val globalCaches = WarehouseOperationsCache.getCachedWarehouses(ids = warehouseIds.toList()).associateBy { it.id }

        val resultCache = mutableMapOf<ErpId, Warehouse>()
        val warehouseToLoad = mutableSetOf<ErpId>()
        warehouseIds.forEach { id ->
            val warehouse = caches?.get(id) ?: globalCaches[id]
            if (warehouse != null) {
                resultCache[id] = warehouse
            } else {
                warehouseToLoad += id
            }
        }
        if (warehouseToLoad.isEmpty()) {
            // One hit is counted per fully cached call, whatever the number of ids.
            incrementMetric("cache_hit", 1L)
            return@trace Try.Success(resultCache.values.toList())
        }

        loadWarehouses(warehouseToLoad.toList())
            .map { it.associateBy { record -> record.id } }
            .onSuccess { records -> BatchCacheService.updateCache(waveId) {
                val newWarehouses = it.warehouses.orEmpty() + records
                it.copy(warehouses = newWarehouses)
            } }
            .map { resultCache + it }
            .map { it.values.toList() }
    }

    /**
     * Follows the same lookup order as getWarehouses: wave cache, then global cache, then a server
     * load for the rest. Loaded types are merged into the wave's cache, and cached types come
     * first in the result.
     */
    override suspend fun getStockPickingTypes(
        waveId: ErpId,
        stockPickingTypeIds: List<ErpId>
    ): Try<List<StockPickingType>> = trace("CachedBatchTransferRepositoryImpl.getStockPickingTypes") {
        val caches = BatchCacheService.getFromCache(waveId)?.stockPickingTypes
        val globalCaches = WarehouseOperationsCache.getCachedPickingTypes(ids = stockPickingTypeIds.toList()).associateBy { it.id }

        val resultCache = mutableMapOf<ErpId, StockPickingType>()
        val typesToLoad = mutableSetOf<ErpId>()
        stockPickingTypeIds.forEach { id ->
            val picking = caches?.get(id) ?: globalCaches[id]
            if (picking != null) {
                resultCache[id] = picking
            } else {
                typesToLoad += id
            }
        }
        if (typesToLoad.isEmpty()) {
            incrementMetric("cache_hit", 1L)
            return@trace Try.Success(resultCache.values.toList())
        }

        loadStockPickingTypes(typesToLoad.toList())
            .map { it.associateBy { record -> record.id } }
            .onSuccess { records -> BatchCacheService.updateCache(waveId) {
                val newStockTypes = it.stockPickingTypes.orEmpty() + records
                it.copy(stockPickingTypes = newStockTypes)
            } }
            .map { resultCache + it }
            .map { it.values.toList() }
    }

    /**
     * Requests only the requested fields that are also known wave fields, and takes the first
     * returned record as the wave. Nothing is read from or written to the cache.
     */
    override suspend fun loadWave(waveId: ErpId, fields: Set<String>): Try<StockPickingWave> {
        val request = LoadModelDataRequest(
            model = StockPickingWave.getModel(),
            ids = listOf(waveId),
            fields = StockPickingWave.fields(StockPickingWave.getFields()).intersect(fields)
        )
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> StockPickingWave(records.first()) }
        }
    }

    /**
     * By default it loads every known wave field. Any passed field set is trimmed to known fields.
     */
    private suspend fun loadWaveById(
        waveId: ErpId,
        fields: Set<String> = StockPickingWave.fields(StockPickingWave.getFields())
    ): Try<StockPickingWave> {
        val request = LoadModelDataRequest(
            model = StockPickingWave.getModel(),
            ids = listOf(waveId),
            fields = fields.intersect(StockPickingWave.fields(StockPickingWave.getFields()))
        )
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> StockPickingWave(records.first()) }
        }
    }

    /**
     * Fetches the wave's outgoing records through a dedicated request and wraps each one as a
     * PackOperation.
     */
    internal suspend fun loadOutgoingRecords(waveId: ErpId): Try<List<PackOperation>> {
        val request = GetOutgoingRecordsRequest(waveId, true)
        val deferred = dataService.getOutgoingRecordsAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { PackOperation(it) } }
        }
    }

    /**
     * Loads pack operations by id, using the getFieldsWO field set.
     */
    internal suspend fun loadPackOperations(ids: List<ErpId>): Try<List<PackOperation>> {
        val packOperationsRequest = LoadModelDataRequest(
            model = PackOperation.getModel(),
            ids = ids,
            fields = PackOperation.fields(PackOperation.getFieldsWO())
        )
        val deferred = dataService.loadModelDataAsync(packOperationsRequest)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { PackOperation(it) } }
        }
    }

    /**
     * Builds one picking_id equality term per picking and joins them with OEDomain.or. Unlike the
     * other pack-operation loads, it requests the getFields field set.
     */
    internal suspend fun loadPackOperationsByPickingIds(pickingIds: List<ErpId>): Try<List<PackOperation>> {
        val packOperationsRequest = LoadDataRequest(
            model = PackOperation.getModel(),
            fields = PackOperation.fields(PackOperation.getFields()),
            domain = pickingIds.map { OEDomain.eq("picking_id", it) }.let { OEDomain.or(it) }
        )
        val deferred = dataService.loadDataAsync(packOperationsRequest)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { PackOperation(it) } }
        }
    }

    /**
     * Loads pickings by id from the "stock.picking" model with all known picking fields.
     */
    internal suspend fun loadPickings(ids: List<ErpId>): Try<List<StockPicking>> {
        val stockPickingsRequest = LoadModelDataRequest(
            model = "stock.picking",
            fields = StockPicking.fields(StockPicking.getFields()),
            ids = ids
        )
        val deferred = dataService.loadModelDataAsync(stockPickingsRequest)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { StockPicking(it) } }
        }
    }

    /**
     * Loads the given warehouses by id with all known warehouse fields.
     */
    private suspend fun loadWarehouses(ids: List<ErpId>): Try<List<Warehouse>> {
        val request = LoadModelDataRequest("stock.warehouse", ids, Warehouse.fields(Warehouse.getFields()))
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { Warehouse(it) } }
        }
    }

    /**
     * Loads the given picking types by id with all known picking-type fields.
     */
    private suspend fun loadStockPickingTypes(ids: List<ErpId>): Try<List<StockPickingType>> {
        val request = LoadModelDataRequest("stock.picking.type", ids, StockPickingType.fields(StockPickingType.getFields()))
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await().map { records -> records.map { StockPickingType(it) } }
        }
    }

}
