/*
 * Loads ProductVariant models through StockPickingDetailsRepositoryImpl.getProducts. It does this
 * either for a fixed id list via the callable class, or for ids that arrive from a pending
 * request.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

class ProductsAsync(private val impl: StockPickingDetailsRepositoryImpl, private val ids: List<ErpId>) {
    suspend operator fun invoke(): Try<List<ProductVariant>> = impl.getProducts(ids)
}

/**
 * Duplicate ids are removed before the result reaches getProducts.
 */
internal suspend fun StockPickingDetailsRepositoryImpl.productsAsync(
    productIds: Deferred<Try<List<ErpId>>>
): Try<List<ProductVariant>> = productIds.await()
    .map(List<ErpId>::distinct)
    .flatMap { getProducts(it) }
