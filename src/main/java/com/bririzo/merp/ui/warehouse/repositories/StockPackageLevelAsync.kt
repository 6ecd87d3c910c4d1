/*
 * Fetches the package levels belonging to one picking by filtering on its picking_id field.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

class StockPackageLevelAsync(
    private val impl: StockPickingDetailsRepositoryImpl,
    private val pickingId: ErpId
) {
    suspend operator fun invoke(): List<StockPackageLevel> {
        // The result is unwrapped with getOrEmpty, so this returns a plain list rather than a Try.
        return impl.getStockPackageLevel(listOf(OEDomain.eq("picking_id", pickingId))).getOrEmpty()
    }
}
