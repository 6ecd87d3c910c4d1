/*
 * Awaits a deferred fetch of raw ERP records and wraps each record as a StockPicking, keeping the
 * Try wrapper around the resulting list.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

internal suspend fun loadPickingsResult(
        recordsAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPicking>> {
    return recordsAsync.await().map { it.map { StockPicking(it) } }
}
