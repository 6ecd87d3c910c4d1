package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads stock pickings and product packaging through the data service,
 * awaiting the results on the IO dispatcher.
 */
class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    private val dataService: DataService = DataService()

    override suspend fun loadPicking(
        id: ErpId,
        fields: Set<String>
    ): Try<StockPicking> {
        // first() throws on an empty list, so an id that returns no record does not yield a
        // successful empty result. Only the first record is kept.
        return loadPickings(listOf(id), fields).map { it.first() }
    }

    override suspend fun loadPickings(ids: List<ErpId>, fields: Set<String>): Try<List<StockPicking>> {
        // Requested fields are intersected with the fields StockPicking knows, so unknown names
        // are dropped. If none overlap, the field set sent is empty.
        val request = LoadModelDataRequest("stock.picking", ids, fields intersect StockPicking.fields(StockPicking.getFields()))
        // The request is issued on the caller's context. Only the result handling runs on IO.
        val deferred = dataService.loadModelDataAsync(request)
        return withContext(Dispatchers.IO) {
            loadPickingsResult(deferred)
        }
    }

    override suspend fun loadPickings(
        domain: Array<Array<Any>>,
        fields: Set<String>
    ): Try<List<StockPicking>> {
        val request = LoadDataRequest("stock.picking", fields intersect StockPicking.fields(StockPicking.getFields()), domain)
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            loadPickingsDataResult(deferred)
        }
    }

    /**
     * Packaging always loads its model's full field list. The caller controls only the domain
     * filter.
     */
    override suspend fun loadPackaging(domain: Array<Any>): Try<List<ProductPackaging>> {
        val request = LoadDataRequest(
            ProductPackaging.getModelForDeliveryPackage(),
             ProductPackaging.fields(ProductPackaging.getFields(ProductPackaging.getModelForDeliveryPackage())),
            domain
        )
        val deferred = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            loadPackagingResult(deferred)
        }
    }
}
