package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {
    /**
     * Yields the record whose id equals id from the loaded list; if the response has no such
     * record, null is passed to notNull.
     */
    private suspend fun loadProduct(id: ErpId, fields: Set<String>): Try<ProductVariant> {
        return notNull(loadProducts(listOf(id), fields).map { products ->
            products.firstOrNull { it.id == id }
        })
    }


    /**
     * Only fields that StockPicking declares are requested; unknown names are dropped, so a set
     * with none of them yields an empty field list.
     */
    override suspend fun getPicking(pickingId: ErpId, fields: Set<String>): Try<StockPicking> {
        // The request is started here; its result is awaited on the IO dispatcher
        val deferred = getDataService()
            .loadModelDataAsync(
                LoadModelDataRequest(
                    modelName = "stock.picking",
                    ids = listOf(pickingId),
                    fields = fields.intersect(StockPicking.fields(StockPicking.getFields()))
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.getPickingResult()
        }
    }

    /**
     * As in getPicking, the request is already running before the switch to the IO dispatcher;
     * only the wait happens there.
     */
    override suspend fun getPickings(domain: Any?, fields: Set<String>): Try<List<StockPicking>> {
        val deferred = getDataService()
            .loadDataAsync(
                LoadDataRequest(
                    modelName = "stock.picking",
                    fields = fields.intersect(StockPicking.fields(StockPicking.getFields())),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.getPickingsResult()
        }
    }


    /**
     * Every declared StockQuantity field is requested, since this method takes no field subset
     * from the caller.
     */
    override suspend fun getStockQuantity(domain: Any?): Try<List<StockQuantity>> {
        val deferred = getDataService()
            .loadDataAsync(
                LoadDataRequest(
                    "stock.quant",
                    StockQuantity.fields(StockQuantity.getFields()),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.getStockQuantityResult()
        }
    }
    override suspend fun getStockPackageLevel(domain: Any?): Try<List<StockPackageLevel>> {
        // Package levels are not loaded on version 19 and higher
        if (ErpService.getInstance().isV19andHigher) {
            // Returns success with an empty list and sends no request, so callers see no package
            // levels rather than a failure.
            return Try.Success(ArrayList<StockPackageLevel>())
        }

        val deferred = getDataService()
            .loadDataAsync(
                LoadDataRequest(
                    StockPackageLevel.getModel(),
                    StockPackageLevel.fields(StockPackageLevel.getFields()),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.getStockPackageLevelResult()
        }
    }

    /**
     * All StockPutawayRule.FIELDS are requested, regardless of what the caller needs.
     */
    override suspend fun getStockPutawayRules(domain: Any?): Try<List<StockPutawayRule>> {
        val deferred = getDataService()
            .loadDataAsync(
                LoadDataRequest(
                    "stock.putaway.rule",
                    StockPutawayRule.fields(StockPutawayRule.FIELDS),
                    domain = domain
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.getStockPutawayRulesResult()
        }
    }
}
