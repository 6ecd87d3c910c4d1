/*
 * Suspends until the record fetch finishes, then maps every ErpRecord to a ProductVariant inside
 * Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.Deferred

suspend fun products(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductVariant>> {
    // An Error result is returned unchanged; a success keeps the records' order, one variant each.
    return when (val records = recordsAsync.await()) {
        is Try.Success -> Try { records.value.map { ProductVariant(it) } }
        is Try.Error -> records
    }
}
