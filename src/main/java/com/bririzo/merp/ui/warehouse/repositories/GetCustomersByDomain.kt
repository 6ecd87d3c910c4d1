/*
 * Awaits a deferred record list and converts every record to a Customer, returning an upstream
 * Try.Error as it is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Customer
import kotlinx.coroutines.Deferred

internal suspend fun getCustomersByDomain(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<Customer>> = 
    when (val records = recordsAsync.await()) {
        is Try.Success -> try {
            // One failing Customer conversion discards the rest and yields Try.Error; no records
            // gives Success with an empty list.
            Try.Success(records.value.map { Customer(it) })
        } catch (e: Throwable) {
            Try.Error(e)
        }

        is Try.Error -> records
    }
