package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Warehouse transfer repository that answers lot lookups from the local cache first and
 * loads missing records, stock moves and product packaging from the remote data service.
 */
internal class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    private suspend fun loadStockMove(id: ErpId): Try<StockMove> {
        val loadModelDataAsync = getDataService().loadModelDataAsync(
            LoadModelDataRequest(
                "stock.move",
                listOf(id),
                StockMove.fields(StockMove.getFieldsWO()),
            )
        )
        return withContext(Dispatchers.IO) {
            loadStockMoveResult(loadModelDataAsync)
        }
    }

    override suspend fun getLot(pickingId: ErpId, id: ErpId): Try<StockProductionLot> {
        val trace = Trace.create("CachedWarehouseTransferRepositoryImpl.getLot")
        trace.start()

        try {
            // Returning from inside let still runs the finally block, so the trace stops on both
            // hit and miss.
            CacheService.getCachedLot(pickingId, id)?.let { lot ->
                trace.incrementMetric("cache_hit", 1)

                return Try.Success(lot)
            }

            // On a cache miss the lot is loaded alone and the single record of that load is
            // returned.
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
            // Counts as a hit only when the cache covers every id, including an empty id list.
            if (missingLotIds.isEmpty()) {
                trace.incrementMetric("cache_hit", 1)

                return Try.Success(cachedLots)
            }

            // Cached lots come first, so order can differ from ids: ids [1, 2, 3] with 1 and 3
            // cached load only 2 and return [1, 3, 2].
            return loadLots(missingLotIds).map { loadedLots -> cachedLots + loadedLots }
        } finally {
            trace.stop()
        }
    }

    private suspend fun loadLots(lotIds: List<ErpId>): Try<List<StockProductionLot>> {
        val loadModelDataAsync = getDataService().loadModelDataAsync(
            LoadModelDataRequest(
                StockProductionLot.getModel(),
                lotIds,
                StockProductionLot.fields(StockProductionLot.getFieldsWO()),
            )
        )

        // Only reading the result runs on Dispatchers.IO; loadModelDataAsync is called on the
        // caller's context.
        return withContext(Dispatchers.IO) {
            loadLotsResult(loadModelDataAsync)
        }
    }

    override suspend fun getProductPackaging(id: ErpId): Try<ProductPackaging> {
        val loadModelDataAsync = getDataService().loadModelDataAsync(
            LoadModelDataRequest(
                "product.packaging",
                listOf(id),
                ProductPackaging.fields(ProductPackaging.getFields("product.packaging")),
            )
        )
        return withContext(Dispatchers.IO) {
            loadProductPackagingResult(loadModelDataAsync)
        }
    }

}
