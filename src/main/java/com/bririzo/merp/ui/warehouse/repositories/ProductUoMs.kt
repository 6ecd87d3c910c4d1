/*
 * Awaits the fetched records and maps each ErpRecord to a ProductUoM, returning an Error as
 * received.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductUoM
import kotlinx.coroutines.Deferred

suspend fun productUoMs(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductUoM>> {
    // If the Deferred itself failed, await rethrows that exception rather than producing a
    // Try.Error.
    return when (val records = recordsAsync.await()) {
        is Try.Success -> Try { records.value.map { ProductUoM(it) } }
        is Try.Error -> records
    }
}
