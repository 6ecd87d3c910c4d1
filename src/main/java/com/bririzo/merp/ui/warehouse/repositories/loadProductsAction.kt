/*
 * Starts id collection and variant loading as chained async jobs in the caller's scope, and
 * registers uom caching for the picking.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Works in parallel to get [StockMove]s and [PackOperation]s in order to collect products out of thos objects
 * Load [ProductVariant]s found
 */
suspend fun CoroutineScope.loadProductsAction(
    pickingId: ErpId,
    packOperationsDeferred: Deferred<Try<List<ErpRecord>>>,
    stockMovesDeferred: Deferred<Try<List<StockMove>>>,
    repository: StockPickingDetailsRepositoryImpl
): Try<List<ProductVariant>> {

    val productIds = async { loadProductIds(packOperationsDeferred, stockMovesDeferred) }
    // This job starts at once but waits on productIds inside loadProductVariants, so the two jobs
    // run in sequence.
    val productsAsync = async { loadProductVariants(productIds, repository) }

    // It is passed the deferred itself, so uom loading can share the same pending products.
    CacheService.cacheUoms(pickingId) { repository.loadProductUoms(productsAsync) }

    // The caller gets the same result that was handed to the uom loader.
    return productsAsync.await()
}
