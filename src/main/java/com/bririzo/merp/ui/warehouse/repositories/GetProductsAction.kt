/*
 * Product ids are taken from the awaited pack operations and stock moves, products are then
 * fetched by those ids, and unit-of-measure caching for the picking is handed the same pending
 * products result.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Loads the products referenced by the picking's pack operations and stock moves,
 * and caches their units of measure for the picking.
 */
internal suspend fun CoroutineScope.getProductsAction(
    pickingId: ErpId,
    packOperationsDeferred: Deferred<Try<List<PackOperation>>>,
    stockMovesDeferred: Deferred<Try<List<StockMove>>>,
    repository: StockPickingDetailsRepositoryImpl,
) : Try<List<ProductVariant>> {
    val productIdsDeferred = async { loadProductIds(packOperationsDeferred, stockMovesDeferred) }
    // The ids are passed as a Deferred, not as a value, so this async starts at once instead of
    // waiting here for the ids.
    val productsDeferred = async { repository.productsAsync(productIdsDeferred) }
    // The lambda also gets the products Deferred rather than an awaited list, so this line does
    // not wait for the products.
    CacheService.cacheUoms(pickingId) { repository.loadProductUoms(productsDeferred) }
    return productsDeferred.await()
}
