/*
 * Fetches the production lots for the given lot ids by passing them straight to getLots and
 * returning its Try unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

internal suspend fun StockPickingDetailsRepositoryImpl.handleOngoingRecordsLots(lotIds: List<ErpId>): Try<List<StockProductionLot>> {
    return getLots(lotIds)
}
