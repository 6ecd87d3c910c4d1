/*
 * Awaits a package search the caller already started and converts each returned ErpRecord into a
 * StockQuantPackage.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Deferred

internal suspend inline fun CachedWarehouseTransferRepositoryImpl.searchPackages(
    recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockQuantPackage>> {
    // Records keep their order, and an empty record list gives an empty package list.
    return recordsAsync.await().map { records ->
        return@map records.map { StockQuantPackage(it) }
    }
}
