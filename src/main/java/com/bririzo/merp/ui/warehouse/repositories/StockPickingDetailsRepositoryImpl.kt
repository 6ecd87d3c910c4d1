/*
 * Loads and edits a stock picking's data on the ERP server: pack operations, stock moves, package
 * levels, pickings, warehouses, products, units of measure and lots. Most loaders build a request,
 * start it on the shared DataService and await the Deferred result on Dispatchers.IO, passing
 * failures back as Try.Error. The item builders sort operations and package levels into a list
 * still to pick and a list already done. Server-version checks on ErpService.getInstance() pick
 * the server method names and the branches used for sorting. Firebase Trace objects record
 * timings, and CacheService receives lots, stock moves and pack operations keyed by picking id.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Deferred
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.notReservedStockMoves
import com.bririzo.merp.util.groupForOdoo11
import com.bririzo.merp.util.withTrace
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.remote.requests.PostMessageRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.dto.request.ErpSpecification
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.requests.CallKWRequest
import com.bririzo.merp.util.groupListItemsToEntirePackagesOdoo19
import com.bririzo.merp.util.isRelatedMoveIsNotDone
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.requests.GetOutgoingRecordsRequest
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import java.util.TreeMap

/**
 * Its only state is the dataService field. CacheService and ErpService are reached by name, so
 * each instance of this class uses the same ones.
 */
class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

	/**
	 * Synchronizes data received asynchronously from several sources.
	 */
	/** Package levels could be null. */
	internal suspend fun stockPickingListItemsAsync(
		stockMovesDeferred: Deferred<Try<List<StockMove>>>,
		packOperationsDeferred: Deferred<Try<List<PackOperation>>>,
		pickingId: ErpId,
		trace: Trace,
		packageLevelsDeferred: Deferred<List<StockPackageLevel>?>?,
		showEntirePackage: Boolean
	): Try<StockPickingListItems> {
		// download data
		val stockMoves = stockMovesDeferred.await()
		// Stock moves are awaited first, and their failure returns before the pack operations are
		// awaited. If both fail, only the stock-move error is reported. The cast cannot fail,
		// because Try is matched elsewhere with only Success and Error branches.
		if (stockMoves !is Try.Success) {
			return stockMoves as Try.Error
		}

		val stockMoveItems = stockMoves.value
		val packOperations = packOperationsDeferred.await()
		if (packOperations !is Try.Success) {
			return packOperations as Try.Error
		}

		val packOperationItems = packOperations.value
		// Keeps each lot key once and skips operations that have no lot or no key. For example,
		// lot keys 5, 5, null and 7 give 5 and 7.
		val stockLotKeys = packOperationItems
			.mapNotNull { it.lot?.key }
			.distinct()

		// CacheService receives the keys and a loader lambda rather than loaded lots, so this
		// method does not fetch the lots itself.
		CacheService.cacheLots(pickingId, stockLotKeys) { loadStockPickingLots(stockLotKeys) }

		// The package-level await and the item building both run inside this try. Any throwable
		// from either becomes Try.Error instead of leaving the method.
		return try {
			// The start time is taken before the package levels are awaited, so the recorded
			// metric includes that wait as well as the item building.
			val start = SystemClock.elapsedRealtime()

			// With no deferred, the levels stay null. getStockPickingListItemsFromPackOperations
			// then decides for itself whether to query the picking's package levels.
			val packageLevels = packageLevelsDeferred?.await()
			// the second parameter keeps its default value
			val result = getStockPickingListItemsFromPackOperations(
				packOperationItems,
				pickingPackageLevels = packageLevels,
				stockMoves = stockMoveItems,
				pickingId = pickingId,
				showEntirePackage = showEntirePackage
			)

			val totalTime = SystemClock.elapsedRealtime() - start
			// The metric name resolves to getStockPickingListItemsFromPackOperations_ms.
			// incrementMetric adds to its current value, so repeated calls on the same trace
			// accumulate.
			trace.incrementMetric("getStockPickingListItemsFromPackOperations" + "_ms", totalTime)
			Try.Success(result)
		} catch (e: Throwable) {
			Try.Error(e)
		}
	}

    /**
     * Every load and update request in this class goes through this single DataService.
     */
    private val dataService: DataService = DataService()

    override fun loadOngoingRecordsStockPickingDetailsData(
        pickingId: ErpId,
        isRoutingModuleOptimized: Boolean,
        showEntirePackages: Boolean
    ): Flow<Try<StockPickingItemsData>> {
        // The flow emits exactly one value, the result of loading by picking id, and then
        // completes. It is passed to withTrace with this method's name and the two flags as string
        // attributes.
        return channelFlow {
            send(loadStockPickingDetailsData(pickingId, showEntirePackages, isRoutingModuleOptimized))
        }.withTrace(
            "StockPickingDetailsRepositoryImpl.loadOngoingRecordsStockPickingDetailsData",
            mapOf(
                "isRoutingModuleOptimized" to isRoutingModuleOptimized.toString(),
                "showEntirePackages" to showEntirePackages.toString()
            )
        )
    }

    /**
     * Builds the to-pick and done lists from records already loaded, with no further requests.
     * Items still to pick come from the records, grouping and unreserved moves, while done items
     * come from completePackOperations and stockPackageLevel.
     */
    fun getStockPickingListItems(
        records: List<ErpRecord>,
        stockMoves: List<StockMove>,
        stockPackageLevel: List<StockPackageLevel>?,
        completePackOperations: List<PackOperation>,
        packOperationsForPackages: List<PackOperation>?
    ): StockPickingListItems {
        // The trace is stopped in finally, so it ends even when parsing a record throws.
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.getStockPickingListItems")
        trace.start()
        try {
            val packOperations = mutableListOf<PackOperation>()

            //Add all PackOperations related to product
            var listItems = mutableListOf<StockMoveAdapter.ListItem>()

            // On V13 the records mix the two models and are told apart by _type. Only unfinished
            // entries become items: package levels whose isDone is false, and pack operations that
            // are not processed. Package levels are never added to packOperations.
            if (ErpService.getInstance().isV13) {
                // Records mix pack operations and package levels
                records.forEach {
                    if ("stock.package_level" == it.getStringValue("_type")) {
                        val stockPackageLevel = StockPackageLevel(it)
                        if (!stockPackageLevel.isDone) {
                            listItems.add(StockMoveAdapter.ListItem(stockPackageLevel))
                        }
                    } else {
                        val packOperation = PackOperation(it)
                        packOperations.add(packOperation)
                        if (!packOperation.isProcessed) {
                            listItems.add(StockMoveAdapter.ListItem(packOperation))
                        }
                    }
                }
            } else {
                // On other versions, every record is a pack operation. An operation stays to pick
                // only while its product quantity exceeds its done quantity and it has no package
                // level. For example, 5 and 3 is kept, 5 and 5 is dropped, and any operation with
                // a package level is dropped whatever its quantities.
                packOperations.addAll(records.map { PackOperation(it) })
                val filteredPackOperations = packOperations.filter { packOperation ->
                    packOperation.productQTY > packOperation.doneQTY && packOperation.packageLevel == null
                }.map { packOperation ->
                    StockMoveAdapter.ListItem(packOperation)
                }
                listItems.addAll(filteredPackOperations)
            }

            //Initial demand of each stock move, keyed by its move line ids
            val productLotIdsMapToCompletePOs = stockMoves.flatMap { stockMove ->
                stockMove.moveLinesIds?.takeIf { it.isNotEmpty() }?.map { key -> key to stockMove.productUomQty }
                    ?: emptyList()
            }.toMap()

            listItems.forEach {
                it.packOperation?.let { packOperation ->
                    packOperation.initialDemandOfMove = productLotIdsMapToCompletePOs.getOrDefault(packOperation.id, 0F)
                }
            }

            //Group For Odoo 11
            if (ErpService.getInstance().isV11AndHigher) {
                // The list is replaced by the grouped result before unreserved moves are appended,
                // so those moves are never grouped.
                listItems = listItems.groupForOdoo11(stockMoves).toMutableList()
            }

            //Add all StockMove not reserved in PackOperation
            listItems.addAll(stockMoves.notReservedStockMoves)

            //Items already done
            val toList = completePackOperations.map { StockMoveAdapter.ListItem(it) }.toMutableList()
            // The done list holds every given completed operation, plus those package levels whose
            // isDone is true. A null level list adds none.
            stockPackageLevel?.let {
                toList.addAll(
                    it.filter {
                        it.isDone
                    }.map {
                        StockMoveAdapter.ListItem(it)
                    }
                )
            }

            // Only operations with a package level key are grouped, by that key. For example, A
            // and B with key 9 and C with none give 9 mapped to A and B. Each item from either
            // list that has a package level then gets the group matching its level's id, or an
            // empty list when no group matches.
            if (packOperationsForPackages?.isNotEmpty() == true) {
                val values = packOperationsForPackages
                    .mapNotNull {
                        if (it.packageLevel?.key != null) {
                            it
                        } else {
                            null
                        }
                    }.groupBy {
                        it.packageLevel.key
                    }

                (toList + listItems).forEach {
                    it.packageLevel?.id?.let { key ->
                        it.packageLevel.packOperationsForPackages = values[key] ?: emptyList()
                    }
                }
            }

            // The to-pick list comes first and the done list second, the same order used by
            // getStockPickingListItemsFromPackOperations.
            return StockPickingListItems(listItems, toList)
        } finally {
            trace.stop()
        }
    }

    /**
     * Loads the operations whose id is in packOperationIds and builds items from them alone. No
     * stock moves, package levels or completed operations are passed, so the done list is always
     * empty. An error from the load is returned as it is.
     */
    override suspend fun loadStockPickingDetailsData(
        packOperationIds: List<ErpId>,
        pickingId: ErpId,
        isNewRoutingModule: Boolean,
        showEntirePackage: Boolean
    ): Try<StockPickingItemsData> {
        return coroutineScope {
            val packOperationsDeferred = getPackOperationsAsync(
                listOf(listOf("id", "in", packOperationIds))
            )
            when (val packOperations = packOperationsDeferred.await()) {
                is Try.Success -> Try.Success(
                    StockPickingItemsData(
                        packOperations = packOperations.value,
                        stockPickingListItems = getStockPickingListItems(packOperations.value, emptyList(), null, emptyList(), null),
                    )
                )
                is Try.Error -> packOperations
            }
        }
    }

    /**
     * Works like the id-based overload but selects every operation of the picking with a
     * picking_id equality domain.
     */
    override suspend fun loadStockPickingDetailsData(
        pickingId: ErpId,
        showEntirePackage: Boolean,
        isNewRoutingModule: Boolean
    ): Try<StockPickingItemsData> {
        return coroutineScope {
            val packOperationsDeferred = getPackOperationsAsync(
                listOf(listOf("picking_id", "=", pickingId))
            )
            when (val packOperations = packOperationsDeferred.await()) {
                is Try.Success -> Try.Success(
                    StockPickingItemsData(
                        packOperations = packOperations.value,
                        stockPickingListItems = getStockPickingListItems(packOperations.value, emptyList(), null, emptyList(), null),
                    )
                )
                is Try.Error -> packOperations
            }
        }
    }

    /**
     * Loads the Warehouse model that has the given id
     */
    override suspend fun loadWarehouse(id: ErpId): Try<Warehouse> {
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.loadWarehouse")
        trace.start()
        try {
            // A cached warehouse returns at once and counts one cache_hit. The finally block still
            // stops the trace on this early return.
            val findWarehouse = BaseRepositoryImp.copyWarehouseCache()[id]
            if (findWarehouse != null) {
                trace.incrementMetric("cache_hit", 1)
                return Try.Success(findWarehouse)
            }
            val request = LoadModelDataRequest(
                "stock.warehouse",
                listOf(id),
                Warehouse.fields(Warehouse.getFields())
            )
            // On a miss, the single warehouse record is read with the fields Warehouse declares. A
            // successful but empty answer becomes Try.Error with no throwable.
            val records = dataService.loadModelDataAsync(request).await()
            // An empty result counts as an error
            val record: Try<ErpRecord> = when (records) {
                is Try.Success -> records.value.firstOrNull()?.let { Try.Success(it) } ?: Try.Error()
                is Try.Error -> records
            }
            // Building a Warehouse from the record may throw, and that throwable is returned as
            // Try.Error.
            return when (record) {
                is Try.Success -> try {
                    Try.Success(Warehouse(record.value))
                } catch (e: Throwable) {
                    Try.Error(e)
                }
                is Try.Error -> record
            }
        } finally {
            trace.stop()
        }
    }

    override suspend fun loadPicking(
        id: ErpId,
        fields: Set<String>
    ): Try<StockPicking> {
        // Loads through the list version with a single id and keeps the first picking returned.
        return loadPickings(listOf(id), fields).map { it.first() }
    }

    override suspend fun loadPickings(ids: List<ErpId>, fields: Set<String>): Try<List<StockPicking>> {
        // Only requested fields that StockPicking also declares are sent. For example, asking for
        // name and an undeclared field requests name only.
        val request = LoadModelDataRequest("stock.picking", ids, fields intersect StockPicking.fields(StockPicking.getFields()))
        // The request is started before switching to Dispatchers.IO, so only awaiting and
        // converting the result run there. The loaders below follow the same order.
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            loadPickingsResult(deferred)
        }
    }

    override suspend fun loadPickings(
        domain: Array<Array<Any>>,
        fields: Set<String>
    ): Try<List<StockPicking>> {
        // Same field filtering as the id-based load, but the pickings are selected by the given
        // domain.
        val request = LoadDataRequest("stock.picking", fields intersect StockPicking.fields(StockPicking.getFields()), domain)
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            LoadPickings(deferred)()
        }
    }

    override suspend fun loadPackaging(domain: Array<Any>): Try<List<ProductPackaging>> {
        // The same model name selects both the model and its fields, so the request always asks
        // for fields of the model it queries.
        val request = LoadDataRequest(
            ProductPackaging.getModelForDeliveryPackage(),
             ProductPackaging.fields(ProductPackaging.getFields(ProductPackaging.getModelForDeliveryPackage())),
            domain
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            LoadPackaging(deferred)()
        }
    }

    // Reloads pack operations (and package levels when whole packages are moved), merges them with the
    // current ones, caches them and builds the picking items, recording timings on a performance trace.
    override suspend fun reloadPackOperations(
        ids: List<ErpId>,
        stockMoves: List<StockMove>,
        pickingId: ErpId,
        isNewRoutingModule: Boolean,
        isMoveEntirePackages: Boolean,
        currentPackOperations: List<PackOperation>,
        currentPackageLevels: List<StockPackageLevel>
    ): Try<StockPickingItemsData> {
        // takeLast(100) keeps at most the last 100 characters. This name is shorter, so it is used
        // whole.
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.reloadPackOperations".takeLast(100))
        trace.start()
        try {
            trace.putAttribute("isRoutingModule", isNewRoutingModule.toString())

            // A failed reload returns its error directly from inside the when, and the finally
            // still stops the trace. An empty id list succeeds with no operations and no request.
            val packOperations = when (val packOperationsResult = getPackOperationsByIds(ids = ids)) {
                is Try.Success -> packOperationsResult.value
                is Try.Error -> return packOperationsResult
            }

            return try {
                val packOperationsProcessStart = SystemClock.elapsedRealtime()

                // When whole packages are moved, levels named by the reloaded operations are
                // fetched fresh, but only if such ids exist and the level model has fields.
                // Current levels outside those ids are kept. For example, reloaded operations
                // pointing at level 3, with current levels 3 and 4, give a fresh 3 plus the old 4.
                // Otherwise no levels are passed on.
                val packageLevels = when (isMoveEntirePackages) {
                    true -> {
                        val packagesIds = packOperations.mapNotNull { it.packageLevel?.key }.toSet()

                        val packageLevels = when {
                            packagesIds.isNotEmpty() && FieldsProvider.getInstance().getFields(StockPackageLevel.getModel()).isNotEmpty() ->
                                getStockPackageLevelByIds(ids = packagesIds.toList()).getOrEmpty()

                            else -> emptyList()
                        } + currentPackageLevels.filter { it.id !in packagesIds }

                        packageLevels
                    }

                    false -> emptyList()
                }

                // Nested operations replace their parent; freshly loaded operations override cached ones by id
                val packOperationSet =
                    ((currentPackOperations.flatMap { it.packOperationsOdoo11?.filterNotNull()?.takeIf { packOperation -> packOperation.isNotEmpty() } ?: listOf(it) }.associateBy { it.id }) +
                            (packOperations.associateBy { it.id })).values.toList()

                // add pack operations to cache using CacheService
                val cacheStart = SystemClock.elapsedRealtime()
                // The merged set is both cached and used for the items. For example, current
                // operation 1 with children 5 and 6, plus reloaded 6 and 8, gives 5, the reloaded
                // 6 and 8. associateBy keeps the last entry per id, and the right side of + wins.
                CacheService.addPackOperations(pickingId, packOperationSet)
                trace.incrementMetric("cache_pack_operations_ms", SystemClock.elapsedRealtime() - cacheStart)

                val itemsStart = SystemClock.elapsedRealtime()
                // pickingPackageLevels is left null here. When whole packages are shown and the
                // level model has fields, the builder may still query the picking's levels and
                // merge them with these.
                val items = getStockPickingListItemsFromPackOperations(
                    packOperations = packOperationSet,
                    packageLevels = packageLevels,
                    stockMoves = stockMoves,
                    pickingId = pickingId,
                    showEntirePackage = isMoveEntirePackages
                )
                trace.incrementMetric("getStockPickingListItemsFromPackOperations_ms", SystemClock.elapsedRealtime() - itemsStart)

                val data = StockPickingItemsData(
                    packOperations = packOperationSet,
                    stockMoves = stockMoves,
                    stockPickingListItems = items
                )
                // This span starts before the package levels are fetched, so it contains the cache
                // and item-building times recorded separately above.
                trace.incrementMetric("process_pack_operations_ms", SystemClock.elapsedRealtime() - packOperationsProcessStart)
                Try.Success(data)
            } catch (e: Throwable) {
                Try.Error(e)
            }
        } finally {
            trace.stop()
        }
    }

    /**
     * Posts the note as a message on the picking and returns the id from the server's result.
     */
    override suspend fun addLogNote(pickingId: ErpId, note: String): Try<out ErpId> {
        return dataService.postMessageAsync(
            PostMessageRequest(pickingId, "stock.picking", note)
        ).await()
    }

    override suspend fun updateStockNote(pickingId: ErpId, note: String): Try<Boolean> {
        // The record carries only the note field, so this write sends nothing else about the
        // picking.
        val record = ErpRecord()
        record.put("note", note)
        return dataService.updateModelAsync(
            UpdateModelRequest(pickingId, "stock.picking", record)
        ).await()
    }

    override suspend fun updateStockMove(record: ErpRecord, id: ErpId): Try<Boolean> {
        return dataService.updateModelAsync(
            UpdateModelRequest(id, "stock.move", record)
        ).await()
    }

    /**
     * The model name comes from PackOperation.getModel rather than a fixed string, unlike
     * updateStockMove.
     */
    override suspend fun updatePackOperation(record: ErpRecord, id: ErpId): Try<Boolean> {
        return dataService.updateModelAsync(
            UpdateModelRequest(id, PackOperation.getModel(), record)
        ).await()
    }

    // Writes the picking, then reloads it so the caller gets the server's current state.
    override suspend fun updateStockPickingAndGetUpdated(
        record: ErpRecord,
        id: ErpId
    ): Try<out StockPicking> {
        // A failed write returns its error, and no reload is made.
        return when (val updated = updateStockPicking(record, id)) {
            is Try.Success -> loadPicking(id)
            is Try.Error -> updated
        }
    }

    override suspend fun updateStockPicking(record: ErpRecord, id: ErpId): Try<out ErpId> {
        val updateResult = dataService.updateModelAsync(
            UpdateModelRequest(id, "stock.picking", record)
        )
        // The write starts before the dispatcher switch, and the awaiting and conversion of its
        // result happen on Dispatchers.IO.
        return withContext(Dispatchers.IO) { awaitUpdateStockPicking(updateResult, id) }
    }

    override suspend fun webSaveStockPicking(
        changedFieldsRecord: ErpRecord,
        stockPickingId: ErpId,
        specification: Map<String, ErpSpecification>
    ): Try<List<StockPicking>> {
        // Sends only the changed fields, together with the given specification, as a web save on
        // stock.picking.
        val request = WebSaveRequest(
            modelId = stockPickingId,
            record = changedFieldsRecord,
            model = "stock.picking",
            specification = specification
        )
        val deferred = dataService.webSave(request)
        return withContext(Dispatchers.IO) { awaitWebSaveStockPicking(deferred) }
    }

    override suspend fun unpackPackage(stockPackageLevel: StockPackageLevel): Try<Boolean> {
        // Before v19, the level is removed with a one2many delete command on the picking's
        // package_level_ids_details field. Success is whatever the write returns.
        if (!ErpService.getInstance().isV19andHigher) {
            val deletePackageLevelOperation = OE2ManyDeleteOperation(stockPackageLevel.id)
            val changedRecord = ErpRecord()
            changedRecord.put("package_level_ids_details", listOf(deletePackageLevelOperation))
            val request = UpdateModelRequest(
                modelId = stockPackageLevel.picking.key,
                model = "stock.picking",
                record = changedRecord
            )
            return dataService.updateModelAsync(request).await()
        }

        // From v19 on, the package is removed from the move lines instead of deleting the level
        return unpackPackageOdoo19(stockPackageLevel)
            .map { true }
    }

    /**
     * Needs the picking key and a non-empty packOperationsForPackages. That list is filled by the
     * item builders, so levels that have not gone through them return Try.Error without any
     * request. Each operation gets an update command setting result_package_id to false, and all
     * commands go in one move_line_ids write; two operations give two commands.
     */
    private suspend fun unpackPackageOdoo19(stockPackageLevel: StockPackageLevel): Try<Boolean> {
        val pickingErpId = stockPackageLevel.picking?.key ?: return Try.Error()
        val opForPackages = stockPackageLevel.packOperationsForPackages ?: return Try.Error()
        if (opForPackages.isEmpty()) return Try.Error()

        val mappedPackOps = opForPackages.map { packOp ->
            val resultPackWithoutPackage = ErpRecord("result_package_id", false)
            OE2ManyUpdateOperation(packOp.id, resultPackWithoutPackage)
        }

        val moveUpdateRecord = ErpRecord("move_line_ids", mappedPackOps)
        val request = UpdateModelRequest(
            modelId = pickingErpId,
            model = "stock.picking",
            record = moveUpdateRecord
        )
        val deferred = dataService.updateModelAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    /**
     * Calls the picking's do_unreserve button method for this single id.
     */
    override suspend fun unreserve(pickingId: ErpId): Try<BaseAction> {
        val buttonRequest = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            "do_unreserve"
        )
        val deferred = dataService.callButtonAsync(buttonRequest)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun checkAvailability(pickingId: ErpId): Try<BaseAction> {
        // Below V11 the method is do_prepare_partial. V11 and higher use action_assign instead.
        var checkAvailabilityMethod = "do_prepare_partial"
        if (ErpService.getInstance().isV11AndHigher) checkAvailabilityMethod = "action_assign"

        val buttonRequest = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            checkAvailabilityMethod
        )
        val deferred = dataService.callButtonAsync(buttonRequest)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    /**
     * Calls the named method on the picking through call_kw. On success, the response content is
     * replaced by the picking id passed in.
     */
    override suspend fun callPickingAction(pickingId: ErpId, action: String): Try<ErpId> {
        val deferred = dataService.callKWAsync(
            CallKWRequest("stock.picking", action, listOf(arrayOf(pickingId))),
            ErpBaseResponse::class
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .mapDto { pickingId }
        }
    }

    /**
     * Main item builder. It picks the package levels to show and fetches operations they reference
     * that were not passed in. It sorts the remaining operations into to-pick and done lists,
     * appends levels and unreserved moves, attaches each level's operations, and on v19 may
     * regroup into whole packages. It can make up to two requests.
     */
    internal suspend fun getStockPickingListItemsFromPackOperations(
        packOperations: List<PackOperation>,
        packageLevels: List<StockPackageLevel> = emptyList(),
        pickingPackageLevels: List<StockPackageLevel>? = null,
        stockMoves: List<StockMove>,
        pickingId: ErpId,
        showEntirePackage: Boolean
    ): StockPickingListItems {

        // Non-empty picking levels are merged with packageLevels, with the first copy of each id
        // kept. If the level model has no fields or whole packages are hidden, packageLevels is
        // used alone. Otherwise the picking's levels are queried and merged in the same way.
        val fullPackageLevels = when {
            pickingPackageLevels?.isNotEmpty() == true -> {
                (pickingPackageLevels + packageLevels).distinctBy { it.id}
            }
            FieldsProvider.getInstance()
                .getFields(StockPackageLevel.getModel())
                .isEmpty() || !showEntirePackage-> {
                packageLevels
            }
            else -> {
                val result = getStockPackageLevel(listOf(OEDomain.eq("picking_id", pickingId)))
                (result.getOrEmpty() + packageLevels).distinctBy { it.id }
            }
        }

        // This set collects every move line id that some level claims. Operations with these ids
        // are handled as package content instead of being listed on their own.
        val packageLevelMoveLineIds = fullPackageLevels
            .flatMap { pl -> pl.moveLineIds ?: emptyList() }
            .filterNotNull()
            .toSet()

        val regularItems = mutableListOf<StockMoveAdapter.ListItem>()
        val completedItems = mutableListOf<StockMoveAdapter.ListItem>()
        val moveLineIdToQuantity: Map<ErpId, Float> =
            stockMoves.flatMap { stockMove ->
                    if (stockMove.moveLinesIds.isNullOrEmpty()) emptyList()
                    else stockMove.moveLinesIds.map { it to stockMove.productUomQty }
                }
                .toMap()

        // Operations are split by whether a level claims their id. Claimed ones are only attached
        // to levels later.
        val (packageLevelPackOperations, otherPackOperations) =
            packOperations.partition { packageLevelMoveLineIds.contains(it.id) }
        // On V11 and higher, every operation gets its move's demand, or 0 when its id matches no
        // line. On older versions, only unprocessed ones do, and processed ones keep their own
        // value.
        val transformedOtherPackOperations =
            otherPackOperations
                .map {
                    val packOperation = PackOperation(it)
                    if (ErpService.getInstance().isV11AndHigher) {
                        packOperation.initialDemandOfMove = moveLineIdToQuantity[packOperation.id] ?: 0f
                    } else {
                        if (!packOperation.isProcessed) {
                            packOperation.initialDemandOfMove = moveLineIdToQuantity[packOperation.id] ?: 0f
                        }
                    }
                    packOperation
                }
        // These ids come from packageLevels only, not from fullPackageLevels. Levels found only
        // through the picking query therefore do not hide done operations.
        val packageLevelsIds = packageLevels.map { it.id }
        // On V11 and higher, an operation with no done quantity is to pick. One with a done
        // quantity is to pick if it is unprocessed and isRelatedMoveIsNotDone holds, and it is
        // done if it is processed or the server is not V17, unless its level is among
        // packageLevelsIds. For example, an unprocessed operation with 2 done on another version
        // can land in both lists.
        for (packOp: PackOperation in transformedOtherPackOperations) {
            val packageLevelKeyForPO = packOp.packageLevel?.key
            if (ErpService.getInstance().isV11AndHigher) {
                if (packOp.doneQTY > 0) {
                    // Put PO to ready items if its related stock.move is not done
                    val stockMoveExists = stockMoves.isRelatedMoveIsNotDone(packOp)
                    if (!packOp.isProcessed && stockMoveExists) {
                        regularItems.add(StockMoveAdapter.ListItem(packOp))
                    }
                    if (packOp.isProcessed || !ErpService.getInstance().isV17) {
                        if (packageLevelKeyForPO == null || !packageLevelsIds.contains(
                                packageLevelKeyForPO
                            )
                        ) {
                            completedItems.add(StockMoveAdapter.ListItem(packOp))
                        }
                    }
                } else {
                    regularItems.add(StockMoveAdapter.ListItem(packOp))
                }
            } else {
                // Before V11, unprocessed operations are to pick. Processed ones are done unless
                // their level is among packageLevelsIds.
                if (!packOp.isProcessed) {
                    regularItems.add(StockMoveAdapter.ListItem(packOp))
                } else if (packageLevelKeyForPO == null || !packageLevelsIds.contains(
                        packageLevelKeyForPO
                    )
                ) {
                    completedItems.add(StockMoveAdapter.ListItem(packOp))
                }
            }
        }

        // Only the operations are grouped. Package levels and unreserved moves are appended after
        // grouping.
        val finalContent: MutableList<StockMoveAdapter.ListItem> = if (ErpService.getInstance().isV11AndHigher) {
            regularItems.groupForOdoo11(stockMoves).toMutableList()
        } else {
            regularItems
        }

        // A level is to pick only while isDone is false and its state is not DONE. Either signal
        // alone moves it to the done list.
        for (packageLevel: StockPackageLevel in fullPackageLevels) {
            if (!packageLevel.isDone &&
                packageLevel.state != StockPackageLevel.StockPackageLevelState.DONE) {
                finalContent.add(StockMoveAdapter.ListItem(packageLevel))
            } else {
                completedItems.add(StockMoveAdapter.ListItem(packageLevel))
            }
        }

        val notReservedStockMoves = stockMoves.notReservedStockMoves
        finalContent.addAll(notReservedStockMoves)

        // Line ids claimed by levels but absent from the passed operations are fetched by id. For
        // example, levels claiming 1, 2 and 3 with operations 1 and 2 fetch 3. A failed fetch adds
        // whatever getOrEmpty returns.
        val missingPackageLevelIds =
            packageLevelMoveLineIds - packageLevelPackOperations.map { it.id }.toSet()
        val correctedPackageLevelPackOperations =
            if (missingPackageLevelIds.isNotEmpty()) {
                val packOps = this.getPackOperationsByIds(missingPackageLevelIds.toList())
                packOps.getOrEmpty() + packageLevelPackOperations
            } else {
                packageLevelPackOperations
            }

        // Operations are grouped by level key and attached to the item of the level with that id.
        // A level with no operations gets null here, not an empty list, and unpackPackageOdoo19
        // rejects that.
        val packageLevelPOs = correctedPackageLevelPackOperations
            .filter { it.packageLevel != null }
            .groupBy { it.packageLevel!!.key }
        (completedItems + finalContent).forEach {
            it.packageLevel?.let { pl ->
                pl.packOperationsForPackages = packageLevelPOs[pl.id]
            }
        }

        // Only with whole packages shown on v19 and higher are both lists regrouped. Otherwise
        // they are returned as built.
        return if (showEntirePackage && ErpService.getInstance().isV19andHigher) {
            val updatedFinalContent = finalContent.groupListItemsToEntirePackagesOdoo19()
            val updatedCompleted = completedItems.groupListItemsToEntirePackagesOdoo19()
            StockPickingListItems(updatedFinalContent, updatedCompleted)
        } else {
            StockPickingListItems(finalContent, completedItems)
        }
    }

    suspend fun getStockPackageLevel(domain: Any?): Try<List<StockPackageLevel>> {
        // Package levels are not loaded on V19 and higher
        if (ErpService.getInstance().isV19andHigher) return Try.success(ArrayList())

        // Loads levels matching the domain with the fields StockPackageLevel declares, and builds
        // one StockPackageLevel per returned record.
        return dataService.loadDataAsync(
            LoadDataRequest(
                StockPackageLevel.getModel(),
                StockPackageLevel.fields(StockPackageLevel.getFields()),
                domain
            )
        ).await().map { it.map { x -> StockPackageLevel(x) } }
    }

    /**
     * Unlike getStockPackageLevel, this has no version check, so it also requests levels on v19
     * and higher.
     */
    private suspend fun getStockPackageLevelByIds(ids: List<ErpId>): Try<List<StockPackageLevel>> {
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                StockPackageLevel.getModel(),
                ids,
                StockPackageLevel.fields(StockPackageLevel.getFields())
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { it.map { x -> StockPackageLevel(x) } }
        }
    }


    /**
     * Requests the picking's records up to limit, with explicit field lists for package levels and
     * pack operations. silent is passed through to the DataService call.
     */
    suspend fun getOngoingRecords(
        pickingId: ErpId,
        limit: Long,
        silent: Boolean = false
    ): Try<List<ErpRecord>> {
        val deferred = dataService.getOutgoingRecordsAsync(
            GetOutgoingRecordsRequest(
                pickingId,
                false,
                limit,
                StockPackageLevel.fields(StockPackageLevel.getFields()),
                PackOperation.fields(PackOperation.getFieldsWO())
            ),
            silent
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    /**
     * Sends only the picking id and the false flag, with no limit or field lists.
     */
    suspend fun getOngoingRecordsUnoptimized(pickingId: ErpId): Try<List<ErpRecord>> {
        val deferred = dataService.getOutgoingRecordsAsync(
            GetOutgoingRecordsRequest(
                pickingId,
                false,
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    suspend fun getPackOperations(domain: Any?): Try<List<PackOperation>> =
        getPackOperationsAsync(domain).await().map { it.map { x -> PackOperation(x) } }

    /**
     * On V17, results are sorted by result package descending, then by locations, picking and id
     * ascending. Other versions use ErpPageController.unlimitedUnsorted().
     */
    private suspend fun getPackOperationsAsync(domain: Any?): Deferred<Try<List<ErpRecord>>> =
        dataService.loadDataAsync(
            LoadDataRequest(PackOperation.getModel(), PackOperation.fields(PackOperation.getFieldsWO()),
                domain,
                pageController = if (ErpService.getInstance().isV17) {
                    ErpPageController(0, 0, "result_package_id DESC,location_id ASC, location_dest_id ASC,picking_id ASC, id ASC")
                } else ErpPageController.unlimitedUnsorted())
        )

    /**
     * Reads the given stock moves with the fields StockMove declares, and builds one StockMove per
     * record on success.
     */
    suspend fun getStockMoves(ids: List<ErpId>): Try<List<StockMove>> {
        val fields = StockMove.fields(StockMove.getFieldsWO())
        val loadStockMovesRequest = LoadModelDataRequest("stock.move", ids, fields)

        val stockMoves = dataService.loadModelDataAsync(loadStockMovesRequest)
        return withContext(Dispatchers.IO) {
            stockMoves.await().mapSuccess { it.map(::StockMove) }
        }
    }

    suspend fun getStockMoves(
        pickingId: ErpId,
        showErrorDialog: Boolean = true
    ): Try<List<StockMove>> {
        // Here the request is started inside withContext, so it is both created and awaited on
        // Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            getStockMovesAsync(pickingId, showErrorDialog).await().mapSuccess { it.map(::StockMove) }
        }
    }

    private suspend fun getStockMovesAsync(
        pickingId: ErpId,
        showErrorDialog: Boolean = true
    ): Deferred<Try<List<ErpRecord>>> {
        val fields = StockMove.fields(StockMove.getFieldsWO())
        val domain = listOf(OEDomain.eq("picking_id", pickingId))
        return dataService.loadDataAsync(
            LoadDataRequest(
                model = "stock.move",
                fields = fields,
                domain = domain,
                showErrorDialog = showErrorDialog
            )
        )
    }

    /**
     * An empty id list succeeds with no request. reloadPackOperations and the missing-id fetch
     * above rely on this.
     */
    suspend fun getPackOperationsByIds(ids: List<ErpId>): Try<List<PackOperation>> {
        if (ids.isEmpty()) {
            return Try.Success(emptyList())
        }
        val packOperations = getPackOperationsByIdsAsync(ids)
        return packOperations.await().mapSuccess { it.map(::PackOperation) }
    }

    suspend fun getPackOperationsByIdsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = PackOperation.getModel(),
                ids = ids,
                fields = PackOperation.fields(PackOperation.getFieldsWO())
            )
        )
    }

    /**
     * Reads product.product records by id and builds one ProductVariant per record on success.
     */
    suspend fun getProducts(ids: List<ErpId>): Try<List<ProductVariant>> {
        val products = getProductsAsync(ids)
        return products.await().mapSuccess { it.map(::ProductVariant) }
    }

    private suspend fun getProductsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "product.product",
                ids = ids,
                fields = ProductVariant.fields(ProductVariant.getFieldsWO())
            )
        )
    }

    /**
     * Reads the unit-of-measure records by id and builds one UnitOfMeasure per record on success.
     */
    suspend fun getUoms(ids: List<ErpId>): Try<List<UnitOfMeasure>> {
        val uoms = getUomsAsync(ids)
        return uoms.await().mapSuccess { it.map(::UnitOfMeasure) }
    }

    private suspend fun getUomsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = UnitOfMeasure.getModel(),
                ids = ids,
                fields = UnitOfMeasure.fields(UnitOfMeasure.getFields())
            )
        )
    }

    /**
     * Reads lot records by id, with the model and fields from StockProductionLot, and builds one
     * lot per record.
     */
    internal suspend fun getLots(ids: List<ErpId>): Try<List<StockProductionLot>> {
        return getLotsAsync(ids).await().map { records ->
            records.map { StockProductionLot(it) }
        }
    }

    private suspend fun getLotsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        val modelName = StockProductionLot.getModel()
        val fields = StockProductionLot.fields(StockProductionLot.getFieldsWO())
        val request = LoadModelDataRequest(modelName, ids, fields)
        return dataService.loadModelDataAsync(request)
    }

    /**
     * The picking is read with only its operations-to-pick field, and those ids are then loaded.
     * An empty id list ends with an empty success and no second request.
     */
    internal suspend fun getOperationsToPick(pickingId: ErpId): Try<List<PackOperation>> =
        when (val picking = loadPicking(pickingId, setOf(StockPicking.getOperationsToPickField()))) {
            is Try.Success -> getPackOperationsByIds(picking.value.operationsToPick)
            is Try.Error -> picking
        }

    /**
     * Stock moves are cached only when there are some, together with each distinct product by key
     * as the initial items. Operations are gathered from packOperations and from both item lists.
     */
    internal fun cacheData(pickingId: ErpId, stockPickingItemsData: StockPickingItemsData) {
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.cacheData")
        trace.start()
        try {
            val stockMoves = stockPickingItemsData.stockMoves
            if (stockMoves.isNotEmpty()) {
                CacheService.cacheStockMoves(pickingId, stockMoves)

                val pickingItems = stockMoves.map { it.product }
                    .distinctBy { it.key }

                CacheService.cacheInitialStockPickingItems(pickingId, pickingItems)
            }

            val packOperations = mutableListOf<PackOperation>()
            packOperations += stockPickingItemsData.packOperations.map { PackOperation(it) }
            packOperations += stockPickingItemsData.stockPickingListItems.operationsToPick
                .mapNotNull { it.packOperation }
            packOperations += stockPickingItemsData.stockPickingListItems.completeOperations
                .mapNotNull { it.packOperation }

            // Operations and their Odoo 11 children keyed by id; later entries win
            val packOperationsDistinct = TreeMap<ErpId, PackOperation>()
            for (operation in packOperations) {
                operation.id?.let { packOperationsDistinct[it] = operation }
                operation.packOperationsOdoo11
                    ?.takeIf { it.isNotEmpty() }
                    ?.forEach { child -> child.id?.let { packOperationsDistinct[it] = child } }
            }

            if (packOperationsDistinct.isNotEmpty()) {
                // Entries are cached in ascending id order, and nothing is cached when no
                // operation has an id.
                CacheService.cachePackOperations(pickingId, packOperationsDistinct.toSortedMap().values.toList())
            }
        } finally {
            trace.stop()
        }
    }

    /**
     * Validate picking with [pickingId]
     */
    override suspend fun validatePicking(pickingId: ErpId): Try<BaseAction> {
        // V11 and higher call button_validate, and older servers call do_new_transfer. Both
        // receive an empty map as the last argument.
        val method = if (ErpService.getInstance().isV11AndHigher) {
            "button_validate"
        } else {
            "do_new_transfer"
        }
        val request = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            method,
            emptyMap<String, Any>()
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }
}
