/*
 * Narrows a deferred unit-of-measure load to the units whose ids appear in uomIds. Exceptions
 * thrown while filtering become Try.Error.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal suspend fun CoroutineScope.transferUomsAsync(
    products: Deferred<Try<List<UnitOfMeasure>>>,
    uomIds: Iterable<ErpId>
): Try<List<UnitOfMeasure>> =
    when (val t = products.await()) {
        is Try.Success -> try {
            // When uomIds is empty, the filter returns an empty list, and a Try.Error from the
            // load is returned unchanged.
            Try.Success(t.value.filter { it.id in uomIds })
        } catch (e: Throwable) {
            Try.Error(e)
        }
        is Try.Error -> t
    }
