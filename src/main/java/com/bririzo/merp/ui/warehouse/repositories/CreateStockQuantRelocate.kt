/*
 * Awaits the deferred create result and returns it unchanged, whether a Try.Success id or
 * Try.Error.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

internal suspend fun createStockQuantRelocate(
    resultAsync: Deferred<Try<ErpId>>,
): Try<ErpId> = resultAsync.await()
