package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.getNotReservedStockMoves
import com.bririzo.merp.util.groupForOdoo11
import com.bririzo.merp.util.withTrace
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    private val dataService: DataService = DataService()

    override fun loadOngoingRecordsStockPickingDetailsData(
        pickingId: ErpId,
        isRoutingModuleOptimized: Boolean,
        showEntirePackages: Boolean
    ): Flow<Try<StockPickingItemsData>> {
        return channelFlow {
            // Arguments go in the callee's order (picking, showEntirePackage, isNewRoutingModule),
            // which differs from this method's own parameter order.
            send(loadStockPickingDetailsData(pickingId, showEntirePackages, isRoutingModuleOptimized))
        }.withTrace(
            "StockPickingDetailsRepositoryImpl.loadOngoingRecordsStockPickingDetailsData",
            mapOf(
                "isRoutingModuleOptimized" to isRoutingModuleOptimized.toString(),
                "showEntirePackages" to showEntirePackages.toString()
            )
        )
    }

    fun getStockPickingListItems(
        records: List<ErpRecord>,
        stockMoves: List<StockMove>,
        stockPackageLevel: List<StockPackageLevel>?,
        completePackOperations: List<PackOperation>,
        packOperationsForPackages: List<PackOperation>?
    ): StockPickingListItems {
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.getStockPickingListItems")
        trace.start()
        try {
            val packOperations = mutableListOf<PackOperation>()

            //Add all PackOperations related to product
            var listItems = mutableListOf<StockMoveAdapter.ListItem>()

            // On V13 every pack operation is kept in packOperations, but only unprocessed ones and
            // package levels not yet done are listed as pending.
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
                // Before V13 an operation stays pending only while productQTY exceeds doneQTY and
                // it has no package level. For example, 5 ordered and 3 done is listed, while 5
                // and 5 is dropped.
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

            // A pack operation whose id matches no move line gets an initial demand of 0. If
            // several moves share a move line id, toMap keeps the last move's quantity.
            listItems.forEach {
                it.packOperation?.let { packOperation ->
                    packOperation.initialDemandOfMove = productLotIdsMapToCompletePOs.getOrDefault(packOperation.id, 0F)
                }
            }

            //Group For Odoo 11
            if (ErpService.getInstance().isV11AndHigher) {
                // This runs after the demand assignment, so the grouping sees items that already
                // carry it. It replaces listItems entirely.
                listItems = groupForOdoo11(listItems, stockMoves).toMutableList()
            }

            //Add all StockMove not reserved in PackOperation
            listItems.addAll(getNotReservedStockMoves(stockMoves))

            //Items already done
            val toList = completePackOperations.map { StockMoveAdapter.ListItem(it) }.toMutableList()
            // Only package levels that are done go into the done list. Null and not-done levels
            // add nothing here.
            stockPackageLevel?.let {
                toList.addAll(
                    it.filter {
                        it.isDone
                    }.map {
                        StockMoveAdapter.ListItem(it)
                    }
                )
            }

            // When this list is null or empty, no package level gets packOperationsForPackages
            // assigned.
            if (packOperationsForPackages?.isNotEmpty() == true) {
                val values = packOperationsForPackages
                    .mapNotNull {
                        // Operations without a package level key cannot be grouped and are
                        // dropped.
                        if (it.packageLevel?.key != null) {
                            it
                        } else {
                            null
                        }
                    }.groupBy {
                        it.packageLevel.key
                    }

                (toList + listItems).forEach {
                    // Each item's package level id is looked up among the group keys. A package
                    // level with no matching group gets an empty list rather than keeping its
                    // previous value.
                    it.packageLevel?.id?.let { key ->
                        it.packageLevel.packOperationsForPackages = values[key] ?: emptyList()
                    }
                }
            }

            // The first list holds pending items and the second holds done items.
            return StockPickingListItems(listItems, toList)
        } finally {
            // The trace is stopped on both the return path and the exception path.
            trace.stop()
        }
    }

    /**
     * Both loaders pass no stock moves, so every initial demand is 0, no unreserved moves are
     * appended and the done list stays empty.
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
            // An error from the load is returned unchanged.
            when (val packOperations = packOperationsDeferred.await()) {
                is Try.Success -> Try.Success(
                    StockPickingItemsData(
                        pickingId,
                        getStockPickingListItems(packOperations.value, emptyList(), null, emptyList(), null),
                        isNewRoutingModule,
                        showEntirePackage
                    )
                )
                is Try.Error -> packOperations
            }
        }
    }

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
                        pickingId,
                        getStockPickingListItems(packOperations.value, emptyList(), null, emptyList(), null),
                        isNewRoutingModule,
                        showEntirePackage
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
            // A cached warehouse is returned without any network request.
            val findWarehouse = BaseRepositoryImp.copyWarehouseCache()[id]
            if (findWarehouse != null) {
                // Counts cache hits, so the trace only records the metric when the lookup
                // succeeded.
                trace.incrementMetric("cache_hit", 1)
                return Try.Success(findWarehouse)
            }
            val request = LoadModelDataRequest(
                "stock.warehouse",
                listOf(id),
                Warehouse.fields(Warehouse.getFields())
            )
            val records = dataService.loadModelDataAsync(request).await()
            // An empty result counts as an error
            val record: Try<ErpRecord> = when (records) {
                is Try.Success -> records.value.firstOrNull()?.let { Try.Success(it) } ?: Try.Error()
                is Try.Error -> records
            }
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

}
