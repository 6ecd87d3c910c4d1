/*
 * Awaits a boolean update result and, through flatMap, replaces that value with the id of the
 * updated picking.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

internal suspend fun awaitUpdateStockPicking(
    updateResultAsync: Deferred<Try<Boolean>>,
    id: ErpId
): Try<ErpId> {
    return updateResultAsync.await()
        .flatMap { Try.just(id) }
}
