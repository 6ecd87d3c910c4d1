/*
 * Fetches the stock package levels that belong to one picking.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

/**
 * Unlike packOperationsDeferred, the result is unwrapped with getOrEmpty into a plain List rather
 * than returned as a Try.
 */
internal suspend fun StockPickingDetailsRepositoryImpl.packageLevelsDeferred(pickingId: ErpId): List<StockPackageLevel> =
    getStockPackageLevel(listOf(OEDomain.eq("picking_id", pickingId))).getOrEmpty()
