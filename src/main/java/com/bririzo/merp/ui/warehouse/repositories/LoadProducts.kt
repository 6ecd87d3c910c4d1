/*
 * Awaits an already started request for product records and converts each ErpRecord into a
 * ProductVariant, returning the outcome as a Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

suspend fun loadProducts(
    products: Deferred<Try<List<ErpRecord>>>
): Try<List<ProductVariant>> =
    products.await().flatMapValues {
        tryOf { it.map { prod -> ProductVariant(prod) } }
    }
