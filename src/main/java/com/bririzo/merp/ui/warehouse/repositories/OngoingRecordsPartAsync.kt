/*
 * Loads a partial set of a picking's ongoing records, passing 5 to getOngoingRecords where the
 * full load passes 0.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

internal suspend fun StockPickingDetailsRepositoryImpl.ongoingRecordsPartAsync(pickingId: ErpId): Try<List<ErpRecord>> {
    return getOngoingRecords(pickingId, 5, true)
}
