/*
 * Waits for fetched ERP records and builds one ProductPackaging from each record, with the whole
 * conversion wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.Deferred

suspend fun productPackagings(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductPackaging>> {
    // await suspends until the Deferred completes; an Error passes straight through, and the
    // mapping keeps the record order.
    return when (val records = recordsAsync.await()) {
        is Try.Success -> Try { records.value.map { ProductPackaging(it) } }
        is Try.Error -> records
    }
}
