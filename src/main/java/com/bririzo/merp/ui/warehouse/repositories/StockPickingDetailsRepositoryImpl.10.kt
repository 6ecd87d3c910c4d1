package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.remote.CacheService
import java.util.TreeMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    private val dataService = DataService()

    internal suspend fun getLots(ids: List<ErpId>): Try<List<StockProductionLot>> {
        return getLotsAsync(ids).awaitAndMap { records ->
            records.map { StockProductionLot(it) }
        }
    }

    private suspend fun getLotsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        val modelName = StockProductionLot.getModel()
        val fields = StockProductionLot.fields(StockProductionLot.getFieldsWO())
        val request = LoadModelDataRequest(modelName, ids, fields)
        return dataService.loadModelDataAsync(request)
    }

    internal suspend fun getOperationsToPick(pickingId: ErpId): Try<List<PackOperation>> =
        when (val picking = loadPicking(pickingId, setOf(StockPicking.getOperationsToPickField()))) {
            is Try.Success -> getPackOperationsByIds(picking.value.operationsToPick)
            is Try.Error -> picking
        }

    internal fun cacheData(pickingId: ErpId, stockPickingItemsData: StockPickingItemsData) {
        val trace = Trace.create("StockPickingDetailsRepositoryImpl.cacheData")
        trace.start()
        try {
            val stockMoves = stockPickingItemsData.stockMoves
            // Stock moves and initial items are cached only when there are moves, so an empty
            // result leaves any earlier cache untouched.
            if (stockMoves.isNotEmpty()) {
                CacheService.cacheStockMoves(pickingId, stockMoves)

                // One item per product key; distinctBy keeps the first move's product.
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
            // Parents and children share one map, so a child whose id matches an earlier entry
            // replaces it, and vice versa. An operation without an id is dropped, but its children
            // are still kept.
            for (operation in packOperations) {
                operation.id?.let { packOperationsDistinct[it] = operation }
                operation.packOperationsOdoo11
                    ?.takeIf { it.isNotEmpty() }
                    ?.forEach { child -> child.id?.let { packOperationsDistinct[it] = child } }
            }

            if (packOperationsDistinct.isNotEmpty()) {
                // The cached list is in ascending id order, one entry per id. Nothing is cached
                // when no operation or child has an id.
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
        // Servers from version 11 up use button_validate; older ones use do_new_transfer.
        val method = if (ErpService.getInstance().isV11AndHigher) {
            "button_validate"
        } else {
            "do_new_transfer"
        }
        val request = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            method,
            emptyMap()
        )
        val deferred = dataService.callButtonAsync(request)
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }
}
