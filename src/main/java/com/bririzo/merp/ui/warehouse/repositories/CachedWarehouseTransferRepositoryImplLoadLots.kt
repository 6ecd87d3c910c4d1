package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import kotlinx.coroutines.Deferred

/**
 * 1. Wait for the records.
 * 2. Map the result to a List of Lots.
 * 3. Return the success or an error.
 */
internal suspend fun CachedWarehouseTransferRepositoryImpl.loadLots(
    recordsAsync: Deferred<Try<List<ErpRecord>>>,
): Try<List<StockProductionLot>> {
    // await() is outside catching, so a failed or cancelled Deferred throws its exception from
    // this call.
    return recordsAsync
        .await()
        .handleSuccess { records ->
            catching {
                // This gives one lot per record, in record order.
                records.map {
                    StockProductionLot(it)
                }
            }
        }
}
