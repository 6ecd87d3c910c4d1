/*
 * Serves warehouses, stock picking types and companies to the warehouse screens, checking
 * WarehouseOperationsCache first and falling back to DataService requests against the server
 * models. Each public method starts a Firebase Performance trace before the cache lookup, adds a
 * "cache_hit" metric when the cache answers, and stops the trace in a finally block so it closes
 * on return or on exception. Remote results come back as Try, and several paths write only Success
 * values back into the cache. Response records are parsed into model objects on Dispatchers.IO.
 * The two private picking-type loaders, one searching by domain and one reading by ids, both feed
 * the public picking-type methods.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.LoadSearchDataRequest
import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.remote.WarehouseOperationsCache
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.set
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WarehouseRepositoryImpl : WarehouseRepository {

    /**
     * Created on first use and shared by every remote call in this repository.
     */
    private val dataService: DataService by lazy { DataService() }

    override suspend fun getStockPickingTypes(): Try<List<StockPickingType>> {

        val trace = Trace.create("WarehouseRepositoryImpl.getStockPickingTypes")
        trace.start()

        try {
            val cachedPickingTypes = WarehouseOperationsCache.getCachedPickingTypes()

            // A non-empty cache means only the counters are refreshed. An empty cache triggers a
            // full search with every picking-type field.
            val result = if (cachedPickingTypes.isNotEmpty()) {
                trace.incrementMetric("cache_hit", 1)
                // Cached entries without an id are dropped from the request but still appear in
                // the merged result.
                val typeIds = cachedPickingTypes.mapNotNull { it.id }
                // Only the counters are reloaded for already cached picking types
                val fields = setOf(
                    "count_picking_ready",
                    "count_mo_todo",
                    "code",
                    "count_picking_urgent"
                )

                // Fresh records are keyed by id and paired with each cached type. Each cached type
                // is copied, so cached instances are never mutated. For manufacturing types the
                // fresh ready count is written to "count_mo_todo", and for other types to
                // "count_picking_ready". Example: cached types A and B, server returns only A, so
                // the result holds A with new counters and an unchanged copy of B.
                loadStockPickingTypes(typeIds, fields)
                    .map { freshPickingTypes -> freshPickingTypes.associateBy { it.id } }
                    .map { freshPickingTypesById ->
                        cachedPickingTypes.associateWith { freshPickingTypesById[it.id] }
                            .map { (cachedPickingType, freshPickingType) ->
                                StockPickingType(cachedPickingType).apply {
                                    // A cached type the server did not return keeps its old
                                    // counters.
                                    if (freshPickingType != null) {
                                        set(
                                            if (pickingTypeCode == StockPickingCode.MANUFACTURING) {
                                                "count_mo_todo"
                                            } else {
                                                "count_picking_ready"
                                            },
                                            freshPickingType.readyCount
                                        )
                                        set(
                                            "count_picking_urgent",
                                            freshPickingType.urgentCount
                                        )
                                    }
                                }
                            }
                    }
            } else {
                // The domain is built only when the session has a non-empty allowed company list
                // and the server is V13. Otherwise it stays null and the search runs without a
                // company filter.
                val domain = ErpService.getInstance().session.allowedCompaniesIds?.let { allowedCompaniesIds ->
                    allowedCompaniesIds
                        .takeIf { it.isNotEmpty() && ErpService.getInstance().isV13 }
                        ?.let { listOf(OEDomain.`in`("company_id", it)) }
                }

                loadStockPickingTypes(domain)
            }
            
            // A Failure leaves the cache as it was and is returned unchanged.
            if (result is Try.Success) {
                WarehouseOperationsCache.cachePickingTypes(result.value)
            }

            return result
        } finally {
            trace.stop()
        }
    }

    override suspend fun getStockPickingTypesNoReload(): Try<List<StockPickingType>> {

        val trace = Trace.create("WarehouseRepositoryImpl.getStockPickingTypesNoReload")
        trace.start()

        try {
            val cachedPickingTypes = WarehouseOperationsCache.getCachedPickingTypes()

            // Unlike getStockPickingTypes, a non-empty cache is returned without contacting the
            // server, so its counters may be stale.
            return if (cachedPickingTypes.isEmpty()) {
                // If there are no cached picking types, load them from the server.
                val domain = ErpService.getInstance()
                    .takeIf { it.isV13 }
                    ?.session?.allowedCompaniesIds?.takeIf { it.isNotEmpty() }
                    ?.let { listOf(OEDomain.`in`("company_id", it)) }
                // Uses the same domain rule as getStockPickingTypes, written as one chain starting
                // from the service instance.
                loadStockPickingTypes(domain).also { result ->
                    if (result is Try.Success) WarehouseOperationsCache.cachePickingTypes(result.value)
                }
            } else {
                trace.incrementMetric("cache_hit", 1)
                Try.Success(cachedPickingTypes)
            }

        } finally {
            trace.stop()
        }
    }

    override suspend fun getWarehouses(): Try<List<Warehouse>> {

        val trace = Trace.create("WarehouseRepositoryImpl.getWarehouses")
        trace.start()

        try {
            val cachedWarehouses = WarehouseOperationsCache.getCachedWarehouses()

            if (cachedWarehouses.isEmpty()) {
                // With no domain, the search returns every warehouse the server exposes. That list
                // replaces the empty cache only on Success.
                val result = dataService.loadSearchDataAsync(
                    LoadSearchDataRequest(
                        "stock.warehouse",
                        Warehouse.fields(Warehouse.getFields()),
                    )
                )
                    .await()
                    .map { it.map(::Warehouse) }

                if (result is Try.Success) {
                    WarehouseOperationsCache.cacheWarehouses(result.value)
                }

                return result

            } else {
                trace.incrementMetric("cache_hit", 1)
                return Try.Success(cachedWarehouses)
            }
        } finally {
            trace.stop()
        }
    }

    override suspend fun getWarehouse(id: ErpId): Try<Warehouse> {

        val trace = Trace.create("WarehouseRepositoryImpl.getWarehouse")
        trace.start()

        try {
            val cachedWarehouse = WarehouseOperationsCache.getCachedWarehouse(id)

            // A cache miss reads the single warehouse by id. The result is returned but not
            // written to the cache here.
            return if (cachedWarehouse == null) {
                dataService.loadModelDataAsync(
                    LoadModelDataRequest(
                        "stock.warehouse",
                        listOf(id),
                        Warehouse.fields(Warehouse.getFields())
                    )
                ).let { deferred ->
                    withContext(Dispatchers.IO) { // Do parsing on IO thread
                        // Takes the first record of the response; an empty record list makes
                        // first() throw NoSuchElementException instead of returning a Failure.
                        deferred.await().map { Warehouse(it.first()) }
                    }
                }
            } else {
                trace.incrementMetric("cache_hit", 1)
                Try.Success(cachedWarehouse)
            }

        } finally {
            trace.stop()
        }
    }

    override suspend fun loadWarehouses(ids: List<ErpId>): Try<List<Warehouse>> {

        val trace = Trace.create("WarehouseRepositoryImpl.loadWarehouses")
        trace.start()

        try {
            val cachedWarehouses = WarehouseOperationsCache.getCachedWarehouses(ids)

            // Subtracting a Set from the List keeps request order and drops every id already
            // cached. Example: ids [1, 2, 3] with 1 and 3 cached gives missedIds [2].
            val missedIds = ids - cachedWarehouses.map { it.id }.toSet()

            return if (missedIds.isEmpty()) {
                trace.incrementMetric("cache_hit", 1)
                Try.Success(cachedWarehouses)
            } else {
                dataService.loadModelDataAsync(
                    LoadModelDataRequest(
                        "stock.warehouse",
                        missedIds,
                        Warehouse.fields(Warehouse.getFields())
                    )
                ).let { deferred ->
                    withContext(Dispatchers.IO) { // Do parsing on IO thread
                        // Fetched warehouses come first, followed by the cached ones. The fetched
                        // ones are not added to the cache.
                        deferred
                            .await()
                            .map { records -> records.map(::Warehouse) + cachedWarehouses } // Add cached items to return non-read warehouses as well
                    }
                }
            }

        } finally {
            trace.stop()
        }
    }

    override suspend fun loadStockPickingTypes(ids: List<ErpId>): Try<List<StockPickingType>> {

        val trace = Trace.create("WarehouseRepositoryImpl.loadStockPickingTypes")
        trace.start()

        try {
            // Returns cached types only for the requested ids; any other ids go into missedIds for
            // a server read.
            val cachedPickingTypes = WarehouseOperationsCache.getCachedPickingTypes(ids)

            val missedIds = ids - cachedPickingTypes.map { it.id }.toSet()

            return if (missedIds.isEmpty()) {
                trace.incrementMetric("cache_hit", 1)
                Try.Success(cachedPickingTypes)

            } else {
                // The named arguments ids and fields select the private two-parameter overload,
                // which reads missing ids with every declared field. The loaded types are cached
                // on Success, then returned ahead of the cached ones.
                withContext(Dispatchers.IO) { // Do parsing on IO thread
                    val pickingTypes = loadStockPickingTypes(
                        ids = missedIds,
                        fields = StockPickingType.fields(StockPickingType.getFields())
                    )

                    if (pickingTypes is Try.Success) {
                        WarehouseOperationsCache.cachePickingTypes(pickingTypes.value)
                    }

                    pickingTypes.map { loaded -> loaded + cachedPickingTypes }
                }
            }
        } finally {
            trace.stop()
        }
    }

    /**
     * Searches "stock.picking.type" with an optional domain, where null means no filter. By
     * default it requests every declared field without paging or sorting.
     */
    private suspend fun loadStockPickingTypes(
        domain: List<Array<Any>>? = null,
        fields: Set<String> = StockPickingType.fields(StockPickingType.getFields()),
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
    ): Try<List<StockPickingType>> =
        dataService.loadSearchDataAsync(
            LoadSearchDataRequest(
                model = "stock.picking.type",
                fields = fields intersect StockPickingType.fields(StockPickingType.getFields()),
                domain = domain,
                pageController = pageController
            )
        ).let { deferred ->
            withContext(Dispatchers.IO) { // Do parsing on IO thread
                deferred.await().map { records -> records.map(::StockPickingType) }
            }
        }

    /**
     * Reads picking types by id rather than by search and applies the same field intersection as
     * the domain loader.
     */
    private suspend fun loadStockPickingTypes(ids: List<ErpId>, fields: Set<String>): Try<List<StockPickingType>> =
        dataService.loadModelDataAsync(
            LoadModelDataRequest(
                "stock.picking.type",
                ids,
                fields intersect StockPickingType.fields(StockPickingType.getFields()),
            )
        ).let { deferred ->
            withContext(Dispatchers.IO) { // Do parsing on IO thread
                deferred.await().map { records -> records.map(::StockPickingType) }
            }
        }

    /**
     * Caches are consulted first. The whole list is returned from memory only when every requested
     * id is present.
     */
    override suspend fun loadCompanies(ids: List<ErpId>): Try<List<Company>> {

        val trace = Trace.create("WarehouseRepositoryImpl.loadCompanies")
        trace.start()

        try {
            // 1. Get cached companies
            val cachedCompanies = WarehouseOperationsCache.getCachedCompanies(ids)
                .associateBy { it.id }

            // 2. Get company remote ids which are not available in cache
            val missedIds = ids - cachedCompanies.keys

            // missedIds is computed against the cache map's keys, so duplicate ids in the request
            // collapse to one cache match.
            return if (missedIds.isEmpty()) {
                trace.incrementMetric("cache_hit", 1)
                Try.Success(cachedCompanies.values.toList())

            } else {
                // 3. Retrieve missing companies
                dataService
                    .loadModelDataAsync(
                        LoadModelDataRequest(
                            Company.getModel(),
                            missedIds.toList(),
                            setOf("id", "name")
                        )
                    )
                    .let { deferred ->
                        withContext(Dispatchers.IO) { // Do parsing on IO thread
                            // Only "id" and "name" are fetched for missing companies, which are
                            // placed ahead of the cached ones and are not cached here.
                            deferred.await().map { companyRecords -> companyRecords.map(::Company) + cachedCompanies.values }
                        }
                    }
            }
        } finally {
            trace.stop()
        }
    }

}
