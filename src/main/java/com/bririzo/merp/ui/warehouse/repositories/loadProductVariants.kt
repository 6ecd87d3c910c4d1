/*
 * Turns a pending list of product ids into product variants. It waits for the ids and drops
 * duplicates so each product is requested once, then fetches the variants from the repository.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.flatMap
import com.bririzo.merp.remote.map
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

suspend fun loadProductVariants(
    productIds: Deferred<Try<List<ErpId>>>,
    repository: StockPickingDetailsRepositoryImpl,
): Try<List<ProductVariant>> = productIds
    .await()
    .map { it.distinct() }
    .flatMap { repository.getProducts(it) }
