/*
 * Looks up the units of measure used by awaited product variants through the repository's getUoms.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.Deferred

private suspend fun StockPickingDetailsRepositoryImpl.loadProductUnits(
        productsAsync: Deferred<Try<List<ProductVariant>>>
): Try<List<UnitOfMeasure>> {
    // Variants with no unit are skipped and repeated keys are removed, so unit keys 5, 5, none, 7
    // lead to one lookup for 5 and 7.
    return productsAsync.await().map { product -> product.mapNotNull { it.unitOfMeasure?.key } }
            .map { it.distinct() }.flatMap { getUoms(it) }
}
