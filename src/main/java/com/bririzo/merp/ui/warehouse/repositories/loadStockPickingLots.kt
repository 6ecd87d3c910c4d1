/*
 * Forwards the given lot ids unchanged to the repository's getLots and returns its result.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.dto.response.model.ErpId

suspend fun StockPickingDetailsRepositoryImpl.loadStockPickingLots(lotIds: List<ErpId>) =
    getLots(lotIds)
