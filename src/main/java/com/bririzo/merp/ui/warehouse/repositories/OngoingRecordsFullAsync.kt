/*
 * Chooses how to load a picking's ongoing records: the operations-to-pick request on version 19
 * and higher, otherwise the optimized or unoptimized request depending on the routing flag.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

internal suspend fun StockPickingDetailsRepositoryImpl.ongoingRecordsFullAsync(
    isV19andHigher: Boolean,
    pickingId: ErpId,
    isRoutingModuleOptimized: Boolean
): Try<List<ErpRecord>> {
    if (isV19andHigher) {
        return getOperationsToPick(pickingId)
    }

    if (!isRoutingModuleOptimized) {
        return getOngoingRecordsUnoptimized(pickingId)
    }

    // The full load passes 0 here, while ongoingRecordsPartAsync passes 5.
    val ongoingRecordsPartTry = getOngoingRecords(pickingId, 0, true)

    // Fall back to the unoptimized request when the optimized one fails
    return when (ongoingRecordsPartTry) {
        is Try.Success -> ongoingRecordsPartTry
        is Try.Error -> getOngoingRecordsUnoptimized(pickingId)
    }
}
