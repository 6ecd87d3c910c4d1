/*
 * Implements WarehouseTransferRepository on top of a lazily created DataService, reading and
 * writing ERP records for transfers, pack operations, packages, lots, units of measure, products
 * and related models. Most calls build a request, obtain a deferred result from DataService, then
 * await it inside withContext(Dispatchers.IO) and hand back a Try. Lookups tied to a picking (pack
 * operations, stock moves, lots, units of measure, products) first ask CacheService for entries
 * stored under that picking id and load only what is missing. Most of them then write successful
 * loads back under the same picking id. Firebase Performance traces wrap most of these cached
 * lookups, are stopped in finally blocks or by the trace helper, and count a cache_hit metric when
 * no remote call is needed. Server version flags from ErpService and
 * PackOperation.isContainerSupported() choose between web_read or web_save requests and the older
 * load, create and default-value calls.
 */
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
import com.google.firebase.perf.trace
import com.bririzo.merp.remote.requests.WebReadRequest
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.GetDefaultValuesRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.UnlinkModelRequest
import com.bririzo.merp.ui.warehouse.model.Customer

/**
 * Repository for warehouse transfer data that caches pack operations.
 * Loads additional barcodes and pack operations through the data service,
 * using the cache where possible.
 */
class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    /**
     * Created on first access and then shared by every call on this repository instance, so
     * constructing the repository does not create a DataService.
     */
    private val dataService by lazy { DataService() }

    /**
     * Reads the barcode records with exactly the given ids, requesting every field
     * ProductBarcodeMulti declares; turning the awaited response into a Try is left to
     * getAdditionalBarcodesByIdsResult.
     */
    override suspend fun getAdditionalBarcodes(ids: List<ErpId>): Try<List<ProductBarcodeMulti>> {
        val request = LoadModelDataRequest(
            ProductBarcodeMulti.getModel(),
            ids,
            ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())
        )

        // The deferred is obtained on the caller's context; only the wait for it and the
        // conversion of the response run on Dispatchers.IO, the pattern most methods below repeat.
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            getAdditionalBarcodesByIdsResult(deferred)
        }
    }

    /**
     * Searches barcodes by domain instead of by id. Caller-supplied field names that
     * ProductBarcodeMulti does not declare are dropped by the intersection, so an unknown name
     * never reaches the request, and limit is passed into the ErpPageController along with 0 and
     * an empty string.
     */
    override suspend fun getAdditionalBarcodes(
        domain: Array<Any>,
        fields: Set<String>,
        limit: Int
    ): Try<List<ProductBarcodeMulti>> {
        val request = LoadDataRequest(
            ProductBarcodeMulti.getModel(),
            fields.intersect(ProductBarcodeMulti.fields(ProductBarcodeMulti.getFields())),
            domain,
            pageController = ErpPageController(0, limit, "")
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            getAdditionalBarcodesByDomainResult(deferred)
        }
    }

    /**
     * Returns the pack operations for ids, combining cached ones with remotely loaded ones.
     * Example: ids [1, 2, 3] with 1 and 3 cached gives idsToLoad [2]; only 2 is fetched and stored
     * under pickingId, and the result is [1, 3, 2], cached records first. A failed load is
     * returned as is, and the cached records are then dropped.
     */
    override suspend fun getPackOperations(
        pickingId: ErpId,
        ids: List<ErpId>
    ): Try<List<PackOperation>> {
        // The trace is stopped in the finally block, so it ends on both return paths and also when
        // an exception escapes.
        val stopwatch = Trace.create("CachedWarehouseTransferRepositoryImpl.getPackOperations")

        stopwatch.start()
        try {
            // A null from the cache is treated like an empty cache, so every requested id then
            // counts as missing.
            val cached = CacheService.getCachedPackOperations(pickingId, ids) ?: emptyList()
            val cachedIds = cached.mapNotNull(PackOperation::getId).toSet()
            // Operations without an id are left out of the comparison; minus removes every
            // occurrence of a cached id, while a repeated uncached id stays repeated in idsToLoad.
            val idsToLoad = ids.minus(cachedIds)

            // Only a full hit counts as cache_hit; a partial hit still performs a remote load for
            // the rest.
            if (idsToLoad.isEmpty()) {
                stopwatch.incrementMetric("cache_hit", 1)
                return Try.Success(cached)
            } else {
                val result = loadPackOperations(idsToLoad)
                if (result is Try.Success<List<PackOperation>>) {
                    CacheService.addPackOperations(pickingId, result.value)
                    // Only the newly loaded records are written to the cache, and map appends them
                    // after the cached ones.
                    return result.map { cached + it }
                }
                return result
            }
        } finally {
            stopwatch.stop()
        }
    }

    /**
     * Searches pack operations by domain; unlike the id-based overload it neither reads nor fills
     * the cache, and fields are filtered against getFields rather than the getFieldsWO set used by
     * the private loader.
     */
    override suspend fun getPackOperations(
        domain: Any,
        fields: Set<String>,
        limit: Int
    ): Try<List<PackOperation>> {
        val request = LoadDataRequest(
            PackOperation.getModel(),
            fields.intersect(PackOperation.fields(PackOperation.getFields())),
            domain,
            pageController = ErpPageController(0, limit, "")
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            loadPackOperations(deferred)
        }
    }

    /**
     * Loads all ids remotely regardless of what is cached, then stores a successful result under
     * pickingId; a failure leaves the cache untouched and is returned unchanged.
     */
    override suspend fun loadPackOperations(
        pickingId: ErpId,
        ids: List<ErpId>
    ): Try<List<PackOperation>> {
        return loadPackOperations(ids).also { result ->
            if(result is Try.Success<List<PackOperation>>) {
                CacheService.addPackOperations(pickingId, result.value)
            }
        }
    }

    /**
     * Loads one operation through the private loader with the given fields and takes the first
     * record of the successful list; the cache is neither consulted nor updated.
     */
    override suspend fun getPackOperation(id: ErpId, fields: Set<String>): Try<PackOperation> {
        return loadPackOperations(listOf(id), fields).map(List<PackOperation>::first)
    }

    /**
     * Shared loader for the id-based reads. Its default field set is the full getFieldsWO set.
     */
    private suspend fun loadPackOperations(
        ids: List<ErpId>,
        fields: Set<String> = PackOperation.fields(PackOperation.getFieldsWO()),
    ): Try<List<PackOperation>> {
        // Intersecting with the same getFieldsWO set lets the default argument pass through
        // unchanged, while a custom set, such as the one from getPackOperation, is cut down to
        // supported names.
        val supportedFields = fields.intersect(PackOperation.fields(PackOperation.getFieldsWO()))
        // Without container support the plain model read is used with a flat field list; otherwise
        // a web_read is sent whose specification adds display-name reads and package context for
        // relational fields.
        val dataRequest = when {
            !PackOperation.isContainerSupported() -> dataService.loadModelDataAsync(
                LoadModelDataRequest(
                    model = PackOperation.getModel(),
                    ids = ids,
                    fields = supportedFields,
                )
            )

            else -> dataService.webReadRecords(
                WebReadRequest(
                    ids = ids,
                    model = PackOperation.getModel(),
                    specification = packOperationSpecification(supportedFields),
                )
            )
        }
        return withContext(Dispatchers.IO) {
            try {
                // Any exception from awaiting, unwrapping with value() or building a PackOperation
                // becomes Try.Failure, so callers receive a Try rather than a thrown exception.
                Try.Success(dataRequest.await().value().map { PackOperation(it) })
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    // Field specification for reading pack operations through web_read.
    private fun packOperationSpecification(fields: Set<String>): Map<String, Any> =
        fields.associateWith {
            // package_id and result_package_id are matched before the RELATION_FIELDS branch, so
            // they keep their own context even if that set also lists them. Example: fields
            // {"package_id", "x"} with x not relational map package_id to display-name fields with
            // show_src_package 1, and x to an empty map.
            when (it) {
                "package_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_src_package" to 1),
                )
                "result_package_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_dest_package" to 1),
                )
                in PackOperation.RELATION_FIELDS -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION
                )
                else -> mapOf()
            }
        }

    /**
     * Reads one package by id. When containers are supported, containerType picks the web_read
     * context: SOURCE_CONTAINER sends show_src_package, and every other type sends
     * show_dest_package.
     */
    override suspend fun getPackage(id: ErpId, containerType: ContainerType): Try<StockQuantPackage> {
        val fields = StockQuantPackage.fields(StockQuantPackage.getFields())
        val dataRequest = when {
            !PackOperation.isContainerSupported() -> dataService.loadModelDataAsync(
                LoadModelDataRequest(
                    model = StockQuantPackage.getModel(),
                    ids = listOf(id),
                    fields = fields,
                )
            )

            else -> dataService.webReadRecords(
                WebReadRequest(
                    ids = listOf(id),
                    model = StockQuantPackage.getModel(),
                    context = when (containerType) {
                        ContainerType.SOURCE_CONTAINER -> mapOf("show_src_package" to 1)
                        else -> mapOf("show_dest_package" to 1)
                    },
                    specification = packageSpecification(fields),
                )
            )
        }

        return withContext(Dispatchers.IO) {
            try {
                // first() throws when no record comes back; that and any other exception from the
                // request end up as Try.Failure.
                Try.Success(StockQuantPackage(dataRequest.await().value().first()))
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    // Field specification for reading packages through web_read.
    private fun packageSpecification(fields: Set<String>): Map<String, Any> =
        fields.associateWith {
            // Only package_dest_id gets an extra context, show_dest_package; other names in
            // StockQuantPackage.RELATION_FIELDS read just display names, and plain fields map to
            // an empty specification.
            when (it) {
                "package_dest_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_dest_package" to 1),
                )
                in StockQuantPackage.RELATION_FIELDS -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION
                )
                else -> mapOf()
            }
        }

    /**
     * Returns every package matching domain with the full package field set; no page controller is
     * given and nothing is cached.
     */
    override suspend fun searchPackages(domain: Any): Try<List<StockQuantPackage>> {
        val dataRequest = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockQuantPackage.getModel(),
                fields = StockQuantPackage.fields(StockQuantPackage.getFields()),
                domain = domain,
            )
        )
        return withContext(Dispatchers.IO) {
            try {
                Try.Success(dataRequest.await().value().map { StockQuantPackage(it) })
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    /**
     * The trace helper starts a trace with this name, runs the block with the trace as receiver,
     * which is why incrementMetric is called bare, and stops the trace afterwards.
     */
    override suspend fun getStockMove(pickingId: ErpId, id: ErpId): Try<StockMove> =
        trace("CachedWarehouseTransferRepositoryImpl.getStockMove") {
            // let yields a Success on every hit, so the elvis branch runs only when the cache
            // returns null; a loaded move is cached under pickingId only on success.
            CacheService.getCachedStockMove(pickingId, id)?.let {
                incrementMetric("cache_hit", 1)
                Try.Success(it)
            } ?: loadStockMove(id).also {
                if (it is Try.Success) {
                    CacheService.addStockMove(pickingId, it.value)
                }
            }
        }

    /**
     * Reads the single move by id from stock.move with the getFieldsWO field set; the
     * loadStockMove overload that takes the deferred converts the response.
     */
    private suspend fun loadStockMove(id: ErpId): Try<StockMove> {
        val loadModelDataAsync = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                "stock.move",
                listOf(id),
                StockMove.fields(StockMove.getFieldsWO()),
            )
        )
        return withContext(Dispatchers.IO) {
            loadStockMove(loadModelDataAsync)
        }
    }

    /**
     * A cached lot returns immediately and counts a cache_hit; on a miss the lot is loaded and the
     * first record returned, without storing it in CacheService.
     */
    override suspend fun getLot(pickingId: ErpId, id: ErpId): Try<StockProductionLot> {
        val trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getLot")
        trace.start()

        try {
            CacheService.getCachedLot(pickingId, id)?.let { lot ->
                trace.incrementMetric("cache_hit", 1)

                return Try.Success(lot)
            }

            return loadLots(listOf(id)).map { it.first() }
        } finally {
            trace.stop()
        }
    }

    override suspend fun getLots(pickingId: ErpId, ids: List<ErpId>): Try<List<StockProductionLot>> {
        val trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getLots")
        trace.start()

        try {
            val cachedLots = CacheService.getCachedLots(pickingId, ids).orEmpty()
            // Ids that the cache could not answer still have to be loaded remotely
            val missingLotIds = ids - (cachedLots.mapNotNull { it.id }.toSet())
            // Only when all ids are cached is a cache_hit counted; an empty ids list also lands
            // here and returns the cached list without a remote call.
            if (missingLotIds.isEmpty()) {
                trace.incrementMetric("cache_hit", 1)

                return Try.Success(cachedLots)
            }

            // Example: ids [4, 9] with lot 9 cached loads [4] and returns [9, 4], cached lots
            // first. Lots loaded here are not written to the cache.
            return loadLots(missingLotIds).map { loadedLots -> cachedLots + loadedLots }
        } finally {
            trace.stop()
        }
    }

    /**
     * Reads lots by id with the getFieldsWO set; the deferred-taking loadLots overload turns the
     * response into a Try.
     */
    private suspend fun loadLots(lotIds: List<ErpId>): Try<List<StockProductionLot>> {
        val loadModelDataAsync = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                StockProductionLot.getModel(),
                lotIds,
                StockProductionLot.fields(StockProductionLot.getFieldsWO()),
            )
        )

        return withContext(Dispatchers.IO) {
            loadLots(loadModelDataAsync)
        }
    }

    /**
     * Reads one packaging record with the field list ProductPackaging.getFields returns for the
     * product.packaging model; no cache is involved.
     */
    override suspend fun getProductPackaging(id: ErpId): Try<ProductPackaging> {
        val loadModelDataAsync = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                "product.packaging",
                listOf(id),
                ProductPackaging.fields(ProductPackaging.getFields("product.packaging")),
            )
        )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetProductPackaging(loadModelDataAsync)
        }
    }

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
            // A successful load is stored under pickingId, so the next call for the same picking
            // and id is a cache hit; a failure is returned unchanged and nothing is cached.
            val result = loadUom(id)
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
            // Duplicate ids collapse here, so each unit appears once in the result. Example: ids
            // [5, 5, 7] with 7 cached gives missing {5}, and only 5 is loaded.
            val idSet = ids.toSet()
            // The whole cached list for the picking is filtered to the requested ids and keyed by
            // id; a null cache becomes an empty map.
            val cached = CacheService.getCachedUoms(pickingId)
                ?.filter { idSet.contains(it.id) }
                ?.associateBy { it.id }
                ?: emptyMap()
            val missing = idSet - cached.keys
            if (missing.isEmpty()) {
                trace.incrementMetric("cache_hit", 1L)
                return Try.Success(cached.values.toList())
            }
            // Only the missing ids are requested, and they are added to the picking's cache only
            // on success.
            val loaded = loadUoms(missing.toList())
            if (loaded is Try.Success) {
                CacheService.addUoms(pickingId, loaded.value)
            }
            // Loaded units come first and cached ones after, e.g. [5, 7] in the example above; a
            // Try.Error from the load is passed through and the cached units are dropped.
            return when (loaded) {
                is Try.Success -> try {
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

    /**
     * Searches units by domain and writes every result into the picking's cache before returning
     * it; any throwable while awaiting, mapping or caching becomes Try.Error.
     */
    override suspend fun getUomsByDomain(pickingId: ErpId, domain: Any): Try<List<UnitOfMeasure>> {
        val request = LoadDataRequest(
            UnitOfMeasure.getModel(),
            UnitOfMeasure.fields(UnitOfMeasure.getFields()),
            domain
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            try {
                val uoms = deferred.await().value().map { UnitOfMeasure(it) }
                CacheService.addUoms(pickingId, uoms)
                Try.Success(uoms)
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }
    }

    /**
     * Loads a one-element id list and takes its first element; an empty response makes first()
     * throw, which is caught and returned as Try.Error.
     */
    private suspend fun loadUom(id: ErpId): Try<UnitOfMeasure> {
        return when (val result = loadUoms(listOf(id))) {
            is Try.Success -> try {
                Try.Success(result.value.first())
            } catch (e: Throwable) {
                Try.Error(e)
            }
            is Try.Error -> result
        }
    }

    /**
     * Batch read by ids with the full unit field set; the deferred-taking loadUoms overload builds
     * the Try.
     */
    private suspend fun loadUoms(
        ids: List<ErpId>
    ): Try<List<UnitOfMeasure>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                UnitOfMeasure.getModel(),
                ids,
                UnitOfMeasure.fields(UnitOfMeasure.getFields()),
            )
        )
        return withContext(Dispatchers.IO) {
            loadUoms(deferred)
        }
    }

    /**
     * A null pickingId skips both the cache lookup and the write-back, so the product is then
     * loaded remotely on every call and never stored.
     */
    override suspend fun getProduct(
        pickingId: ErpId?,
        id: ErpId,
        fields: Set<String>
    ): Try<ProductVariant> {
        val trace: Trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getProduct")
        trace.start()
        try {
            if (pickingId != null) {
                // A cached product is only used when it holds every requested field.
                val cached = CacheService.getCachedProduct(pickingId, id)?.takeIf {
                    // Requested names that ProductVariant does not declare are left out of the
                    // check, so an unknown name cannot force a reload.
                    val allowedFields = ProductVariant.fields(ProductVariant.getFields())
                    fields.intersect(allowedFields).all(it::contains)
                }
                if (cached != null) {
                    trace.incrementMetric("cache_hit", 1)
                    return Try.Success(cached)
                }
            }
            val result = loadProduct(id, fields)
            if (result is Try.Success && pickingId != null) {
                CacheService.addProduct(pickingId, result.value)
            }
            return result
        } finally {
            trace.stop()
        }
    }

    override suspend fun getProducts(
        pickingId: ErpId,
        productIds: List<ErpId>,
        fields: Set<String>
    ): Try<List<ProductVariant>> {
        // An empty id list returns at once without touching the cache or the network; no trace is
        // recorded in this method.
        if (productIds.isEmpty()) return Try.Success(emptyList())
        // Fields are filtered against ProductVariant.getFields() here, and a cached product is
        // reused only if it contains each of these names.
        val allowedFields = ProductVariant.getFields().intersect(fields)
        val requestedIds = productIds.toSet()
        val result = mutableMapOf<ErpId, ProductVariant>()
        // Example: ids [10, 11] where 10 is cached with all allowed fields and 11 is not cached
        // gives missingIds [11]; the result is [10, 11], cached products first.
        CacheService.getCachedProducts(pickingId)
            ?.associateBy { it.id }
            ?.forEach { (id, product) ->
                if (requestedIds.contains(id) && allowedFields.all(product::contains)) {
                    result[id] = product
                }
            }
        val missingIds = requestedIds.minus(result.keys).toList()
        if (missingIds.isEmpty()) {
            return Try.Success(result.values.toList())
        }

        // Remote products are stored under pickingId on success; a Try.Error is returned as is and
        // the cached matches are dropped.
        val remote = loadProducts(missingIds, allowedFields)
        if (remote is Try.Success) {
            CacheService.addProducts(pickingId, remote.value)
        }
        return when (remote) {
            is Try.Success -> try {
                Try.Success(result.values + remote.value)
            } catch (e: Throwable) {
                Try.Error(e)
            }
            is Try.Error -> remote
        }
    }

    /**
     * Requests the product.product records with fields restricted to those ProductVariant
     * declares; the deferred-taking loadProducts overload builds the Try.
     */
    private suspend fun loadProducts(
        ids: List<ErpId>,
        fields: Set<String>
    ): Try<List<ProductVariant>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                "product.product",
                ids,
                fields.intersect(ProductVariant.fields(ProductVariant.getFields())),
            )
        )
        return withContext(Dispatchers.IO) {
            loadProducts(deferred)
        }
    }

    /**
     * Picks the record whose id matches rather than the first one, so extra or reordered records
     * do not matter; a missing match gives null, which is handed to notNull.
     */
    private suspend fun loadProduct(id: ErpId, fields: Set<String>): Try<ProductVariant> {
        return notNull(loadProducts(listOf(id), fields).map { products ->
            products.firstOrNull { it.id == id }
        })
    }


    /**
     * Loads one picking with the requested fields limited to those StockPicking declares; pickings
     * are not cached.
     */
    override suspend fun getPicking(pickingId: ErpId, fields: Set<String>): Try<StockPicking> {
        // The request is started here; its result is awaited on the IO dispatcher
        val deferred = dataService
            .loadModelDataAsync(
                LoadModelDataRequest(
                    model = "stock.picking",
                    ids = listOf(pickingId),
                    fields = fields.intersect(StockPicking.fields(StockPicking.getFields()))
                )
            )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetPicking(deferred)
        }
    }

    /**
     * Domain search for pickings with the same field filtering as getPicking; conversion of the
     * response is left to its result helper.
     */
    override suspend fun getPickings(domain: Any, fields: Set<String>): Try<List<StockPicking>> {
        val deferred = dataService
            .loadDataAsync(
                LoadDataRequest(
                    model = "stock.picking",
                    fields = fields.intersect(StockPicking.fields(StockPicking.getFields())),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetPickings(deferred)
        }
    }


    /**
     * Reads quants matching domain with the full StockQuantity field set and no paging.
     */
    override suspend fun getStockQuantity(domain: Any): Try<List<StockQuantity>> {
        val deferred = dataService
            .loadDataAsync(
                LoadDataRequest(
                    "stock.quant",
                    StockQuantity.fields(StockQuantity.getFields()),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetStockQuantity(deferred)
        }
    }
    /**
     * On older servers the package levels matching domain are searched with the full field set; on
     * newer ones callers get an empty Success rather than an error.
     */
    override suspend fun getStockPackageLevel(domain: Any): Try<List<StockPackageLevel>> {
        // Package levels are not loaded on version 19 and higher
        if (ErpService.getInstance().isV19andHigher) {
            return Try.Success(ArrayList<StockPackageLevel>())
        }

        val deferred = dataService
            .loadDataAsync(
                LoadDataRequest(
                    StockPackageLevel.getModel(),
                    StockPackageLevel.fields(StockPackageLevel.getFields()),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetStockPackageLevel(deferred)
        }
    }

    /**
     * Reads putaway rules matching domain using the StockPutawayRule.FIELDS list.
     */
    override suspend fun getStockPutawayRules(domain: Any): Try<List<StockPutawayRule>> {
        val deferred = dataService
            .loadDataAsync(
                LoadDataRequest(
                    "stock.putaway.rule",
                    StockPutawayRule.fields(StockPutawayRule.FIELDS),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            cachedWarehouseTransferRepositoryImplGetStockPutawayRules(deferred)
        }
    }

    /**
     * Asks the server for the default value of name on the package model; the cast requires the
     * response map to hold a String under name.
     */
    override suspend fun getDefaultPackageName(): Try<String> {
        val deferred = dataService.getDefaultValues(
            GetDefaultValuesRequest(
                model = StockQuantPackage.getModel(),
                names = setOf("name"),
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { it["name"] as String }
        }
    }

    /**
     * Picks the naming source by server version. Example: on version 19 or newer with
     * lotSequenceId set, the next value of that sequence is fetched by its key; with lotSequenceId
     * null, or on an older server, the choice falls through to getDefaultSerialName.
     */
    override suspend fun getDefaultLotName(picking: StockPicking?, productId: ErpId?, lotSequenceId: ErpIdPair?): Try<String> {
        return if (ErpService.getInstance().isV19andHigher && lotSequenceId != null) {
            val deferred = dataService.nextById(lotSequenceId.key)
            withContext(Dispatchers.IO) { deferred.await() }
        } else {
            getDefaultSerialName(picking, productId)
        }
    }

    /**
     * On version 19 or newer with a product id, the server's default serial name for that product
     * is used; otherwise the lot model's default name is read.
     */
    override suspend fun getDefaultSerialName(picking: StockPicking?, productId: ErpId?): Try<String> {
        return if (ErpService.getInstance().isV19andHigher && productId != null) {
            val deferred = dataService.getDefaultSerialName(productId)
            withContext(Dispatchers.IO) { deferred.await() }
        } else {
            getDefaultLotSerialName(picking)
        }
    }

    /**
     * Sends the picking, possibly null, as defaultRecord and reads only the name default, cast to
     * String.
     */
    private suspend fun getDefaultLotSerialName(picking: StockPicking?): Try<String> {
        val deferred = dataService.getDefaultValues(
            GetDefaultValuesRequest(
                model = StockProductionLot.getModel(),
                names = setOf("name"),
                defaultRecord = picking,
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { it["name"] as String }
        }
    }

    /**
     * Version 17 and newer use web_save, older servers a plain create. Example: a context {"a" to
     * 1} is forwarded, while {"a" to null} or a map with a non-string key is replaced by null.
     */
    override suspend fun createLot(record: ErpRecord, actionContext: Any?): Try<ErpId> {
        return if (ErpService.getInstance().isV17AndHigher) {
            // The context is only passed on when it is a map of string keys to non-null values
            val nonNullMap = (actionContext as? Map<*, *>)?.takeIf { map ->
                map.keys.all { it is String }
                        && map.values.all { it != null }
            }

            val deferred = dataService.webSave(
                WebSaveRequest(
                    record = record,
                    model = StockProductionLot.getModel(),
                    actionContext = nonNullMap as Map<String, Any>?,
                )
            )
            withContext(Dispatchers.IO) { createLotIdResult(deferred) }
        } else {
            // Here the context is forwarded unfiltered, whatever its type.
            val deferred = dataService.createModelAsync(
                CreateModelRequest(
                    record = record,
                    model = StockProductionLot.getModel(),
                    actionContext = actionContext
                )
            )
            withContext(Dispatchers.IO) { deferred.await() }
        }
    }

    /**
     * Each update method sends one UpdateModelRequest for a single id on its model and returns the
     * awaited Try<Boolean> unchanged.
     */
    override suspend fun updateStockPicking(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, "stock.picking", record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updatePickingWave(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, StockPickingWave.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateStockPackageLevel(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, StockPackageLevel.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateStockMove(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, "stock.move", record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    /**
     * Only the server record is written here; CacheService, which getPackOperations reads, is not
     * called.
     */
    override suspend fun updatePackOperation(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, PackOperation.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateLot(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, StockProductionLot.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updatePackage(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = dataService.updateModelAsync(UpdateModelRequest(id, StockQuantPackage.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    /**
     * Calls the package model's action_view_picking button for one package; the returned action is
     * parsed by callActionViewPickingResult.
     */
    override suspend fun callActionViewPicking(packId: ErpId): Try<WindowAction> {
        val deferred = dataService
            .callButtonAsync(
                CallButtonRequest(
                    model = StockQuantPackage.getModel(),
                    ids = listOf(packId),
                    method = "action_view_picking"
                )
            )
        return withContext(Dispatchers.IO) {
            callActionViewPickingResult(deferred)
        }
    }

    /**
     * Removes the package record; any successful result is mapped to true, while a failure keeps
     * its Try.
     */
    override suspend fun deletePackage(id: ErpId): Try<Boolean> {
        val deferred = dataService
            .unlinkModelAsync(
                UnlinkModelRequest(
                    id = id,
                    model = StockQuantPackage.getModel()
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { true }
        }
    }

    /**
     * Runs rereserve_pick on the picking and, on success, replaces the button's return value with
     * the picking id itself.
     */
    override suspend fun rereservePick(pickingId: ErpId): Try<ErpId> {
        val deferred = dataService
            .callButtonAsync(
                CallButtonRequest(
                    model = "stock.picking",
                    ids = listOf(pickingId),
                    method = "rereserve_pick"
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { pickingId }
        }
    }

    /**
     * Same pattern for action_assign: a successful call yields the given pickingId.
     */
    override suspend fun assignPicking(pickingId: ErpId): Try<ErpId> {
        val deferred = dataService
            .callButtonAsync(
                CallButtonRequest(
                    model = "stock.picking",
                    ids = listOf(pickingId),
                    method = "action_assign"
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { pickingId }
        }
    }

    /**
     * Reads res.partner with the given id using the Customer field set and builds the Customer
     * from the first record returned.
     */
    override suspend fun getCustomer(pickingId: ErpId): Try<Customer> {
        val deferred = dataService
            .loadModelDataAsync(
                LoadModelDataRequest(
                    model = "res.partner",
                    ids = listOf(pickingId),
                    fields = Customer.fields(Customer.getFields())
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { Customer(it.first()) }
        }
    }
}
