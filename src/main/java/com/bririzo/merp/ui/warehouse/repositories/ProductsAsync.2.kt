package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

/**
 * Repeated ids are dropped before fetching, so a product shared by several lines is requested
 * once.
 */
internal suspend fun StockPickingDetailsRepositoryImpl.productsAsync(
    productIds: Deferred<Try<List<ErpId>>>
): Try<List<ProductVariant>> = productIds.await()
    .mapProvider(List<ErpId>::distinct)
    .flatTryMap { getProducts(it) }
