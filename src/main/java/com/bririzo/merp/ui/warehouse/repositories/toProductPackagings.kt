/*
 * Awaits fetched records and builds one ProductPackaging per record, so an empty success yields an
 * empty success.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.Deferred

private suspend fun toProductPackagings(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductPackaging>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> try {
            Try.Success(result.value.map(::ProductPackaging))
        } catch (e: Throwable) {
            // A constructor failure on any single record discards the whole list, so partial
            // results are never returned.
            Try.Error(e)
        }
        is Try.Error -> result
    }
}
