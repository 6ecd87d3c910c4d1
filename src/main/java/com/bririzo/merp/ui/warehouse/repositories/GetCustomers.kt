/*
 * Awaits a deferred record list and maps each record to a Customer, passing an upstream Try.Error
 * through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Customer
import kotlinx.coroutines.Deferred

internal suspend fun getCustomers(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<Customer>> {
    return when (val records = recordsAsync.await()) {
        is Try.Success -> try {
            // If any record's Customer constructor throws, the whole call returns Try.Error; empty
            // input gives Success with an empty list.
            Try.Success(records.value.map { Customer(it) })
        } catch (e: Throwable) {
            Try.Error(e)
        }

        is Try.Error -> records
    }
}
