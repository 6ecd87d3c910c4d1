/*
 * Awaits a deferred record list and maps each record to a StockLocation, passing an upstream
 * Try.Error through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockLocation
import kotlinx.coroutines.Deferred

internal suspend fun getLocations(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<StockLocation>> {
    return when (val records = recordsAsync.await()) {
        is Try.Success -> try {
            // A throw from any StockLocation constructor turns the whole result into Try.Error; an
            // empty record list gives an empty success.
            Try.Success(records.value.map { StockLocation(it) })
        } catch (e: Throwable) {
            Try.Error(e)
        }

        is Try.Error -> records
    }
}
