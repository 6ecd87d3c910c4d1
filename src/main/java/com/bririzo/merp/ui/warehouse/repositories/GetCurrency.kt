/*
 * Awaits a deferred record list and builds a Currency from its first record, passing an upstream
 * Try.Error through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Currency
import kotlinx.coroutines.Deferred

internal suspend fun getCurrency(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<Currency> {
    return when (val records = recordsAsync.await()) {
        is Try.Success -> try {
            // An empty list makes first() throw; the catch returns that, or any Currency
            // constructor failure, as Try.Error.
            Try.Success(Currency(records.value.first()))
        } catch (e: Throwable) {
            Try.Error(e)
        }

        is Try.Error -> records
    }
}
