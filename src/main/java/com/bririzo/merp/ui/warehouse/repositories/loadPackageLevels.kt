/*
 * Fetches the stock package levels of one picking and returns them as a plain list instead of a
 * result wrapper.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

suspend fun loadPackageLevels(
    repository: StockPickingDetailsRepositoryImpl,
    pickingId: ErpId,
): List<StockPackageLevel> {
    // This single equality condition means only records whose picking_id matches are requested.
    val domain = listOf(OEDomain.eq("picking_id", pickingId))
    return repository
        .getStockPackageLevel(domain)
        .getOrEmpty()
}
