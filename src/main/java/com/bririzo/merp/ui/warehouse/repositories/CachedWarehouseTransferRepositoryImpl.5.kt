package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Product lookups try the cache first and load any missing entries from the remote data service.
class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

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
            // A null result throws here instead of returning a Try.
            deferred.await()!!
        }
    }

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
                    val allowedFields = ProductVariant.fields(ProductVariant.getFields())
                    // Only requested names that are also known product fields are checked, so an
                    // unknown field name never forces a remote load.
                    fields.intersect(allowedFields).all(it::contains)
                }
                if (cached != null) {
                    trace.incrementMetric("cache_hit", 1)
                    return Try.Success(cached)
                }
            }
            val result = loadProduct(id, fields)
            // Only successful loads for a known picking are cached, so an error is never stored
            // and the next call retries remotely.
            if (result is Try.Success && pickingId != null) {
                CacheService.addProduct(pickingId, result.value)
            }
            return result
        } finally {
            trace.stop()
        }
    }

    override suspend fun getProducts(
        pickingId: ErpId?,
        productIds: List<ErpId>,
        fields: Set<String>
    ): Try<List<ProductVariant>> {
        // An empty request returns at once, without reading the cache or calling the remote
        // service.
        if (productIds.isEmpty()) return Try.Success(emptyList())
        val allowedFields = ProductVariant.getFields().intersect(fields)
        // Duplicate ids collapse to one entry, and the returned list puts cached products before
        // loaded ones instead of following productIds order.
        val requestedIds = productIds.toSet()
        val result = mutableMapOf<ErpId, ProductVariant>()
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

        // Only ids missing from the cache are requested, e.g. 5 ids with 3 cached loads just 2.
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
            deferred.await()!!
        }
    }

}
