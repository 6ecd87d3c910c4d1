/*
 * Awaits fetched records and maps each to a StockQuantPackage, returning mapping failures as
 * Try.Error.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Deferred

private suspend fun toStockQuantPackages(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<StockQuantPackage>> {
    return when (val result = recordsAsync.await()) {
        is Try.Success -> try {
            Try.Success(result.value.map(::StockQuantPackage))
        } catch (e: Throwable) {
            // Throwable is caught, not just Exception, so JVM Errors raised while constructing a
            // package are also returned rather than thrown.
            Try.Error(e)
        }
        is Try.Error -> result
    }
}
