/*
 * Waits for an action result and, on success, reports the picking id passed in instead of the
 * returned action; errors are passed through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.Deferred

private suspend fun assignPickingResult(resultAsync: Deferred<Try<BaseAction>>, pickingId: ErpId): Try<ErpId> =
    when (val result = resultAsync.await()) {
        is Try.Success -> runCatching {
            // Any exception thrown in this block becomes a Try.Error.
            result.value
            Try.Success(pickingId)
        }.getOrElse { Try.Error(it) }
        is Try.Error -> result
    }
