/*
 * Waits for barcode records fetched by id and converts each record into a ProductBarcodeMulti,
 * passing errors through.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import kotlinx.coroutines.Deferred

internal suspend fun getAdditionalBarcodesByIdsResult(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductBarcodeMulti>> =
    when (val result = recordsAsync.await()) {
        is Try.Success -> runCatching {
            // An exception from any conversion turns the whole result into a Try.Error; an empty
            // list stays an empty success.
            Try.Success(result.value.map { ProductBarcodeMulti(it) })
        }.getOrElse { Try.Error(it) }
        is Try.Error -> result
}
