/*
 * Converts awaited ERP records into ProductPackaging values one by one, and returns an Error
 * result without touching any record.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.Deferred

suspend fun productPackagingsByDomain(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductPackaging>> {
    // The mapping runs inside the Try { } builder, so the success list has exactly one packaging
    // per record.
    return when (val records = recordsAsync.await()) {
        is Try.Success -> Try { records.value.map { ProductPackaging(it) } }
        is Try.Error -> records
    }
}
