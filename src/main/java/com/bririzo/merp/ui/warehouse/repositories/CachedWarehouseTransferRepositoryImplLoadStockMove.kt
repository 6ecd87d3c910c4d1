/*
 * Awaits a deferred record query and builds a StockMove from the first record it returns.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred

/**
 * Awaits the records and maps the first one to a StockMove.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.loadStockMove(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<StockMove> {
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // An empty record list makes first() throw NoSuchElementException inside catching;
                // any records after the first are ignored.
                StockMove(records.first())
            }
        }
}
