/*
 * Awaits the deferred web-save result and, through flatMap, converts each returned ErpRecord into
 * a StockPicking in the same order as the list.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

internal suspend fun awaitWebSaveStockPicking(
    updateResultAsync: Deferred<Try<List<ErpRecord>>>
): Try<List<StockPicking>> {
    return updateResultAsync.await()
        .flatMap { Try.just(it.map { record -> StockPicking(record) }) }
}
