package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

/**  Loads UOM model for provided products */
suspend fun StockPickingDetailsRepositoryImpl.loadProductUoms(
    productsAsync: Deferred<Try<List<ProductVariant>>>
) = productsAsync.await()
    .mapCatching { products -> products.mapNotNull { product -> product.unitOfMeasure?.key } }
    .mapCatching { ids -> ids.distinct() }
    .flatMap { ids -> getUoms(ids) }
