/*
 * Awaits a record query and builds a Customer from the first record, returning an error result
 * unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Customer
import kotlinx.coroutines.Deferred

internal suspend fun awaitCustomer(resultAsync: Deferred<Try<List<ErpRecord>>>): Try<Customer> {
    return when(val result = resultAsync.await()) {
        is Try.Error -> result
        is Try.Success -> result.mapCatching {
            // Later records are ignored; an empty list makes first() throw inside mapCatching.
            Customer(it.first())
        }
    }
}
