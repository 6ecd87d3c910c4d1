/*
 * Awaits a deferred record fetch and maps each record to a PackOperation, passing an upstream
 * error through unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import kotlinx.coroutines.Deferred

private suspend fun toPackOperations(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<PackOperation>> {
    // The await sits outside the try, so an exception thrown by the deferred itself propagates
    // rather than becoming Try.Error.
    return when (val result = recordsAsync.await()) {
        is Try.Success -> try {
            Try.Success(result.value.map(::PackOperation))
        } catch (e: Throwable) {
            Try.Error(e)
        }
        is Try.Error -> result
    }
}
