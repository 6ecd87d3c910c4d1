/*
 * Adds a lot lookup for a picking to GetStockMoveUseCase, read through its internal repository.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

/**
 * Suspends on the repository call, and getOrNull gives the lot or null.
 */
internal suspend fun GetStockMoveUseCase.currentLotAsync(
    pickingId: ErpId,
    lotId: ErpId,
): StockProductionLot? = repository.getLot(pickingId, lotId).getOrNull()
