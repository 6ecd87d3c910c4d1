/*
 * Binds a fixed list of lot ids to the repository so callers can fetch those lots later through
 * one parameterless suspend call.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

class LotsLoader(
    private val repository: StockPickingDetailsRepositoryImpl,
    private val lotIds: List<ErpId>
) {
    suspend operator fun invoke(): Try<List<StockProductionLot>> {
        return repository.getLots(lotIds)
    }
}
