/*
 * Fetches stock package levels for several pickings at once through the pack operations
 * repository.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

suspend fun GetPickingWaveOperationItemsUseCase.stockPackageLevelAsync(
    pickingIds: List<ErpId>
): Try<List<StockPackageLevel>> {
    // The filter is one domain clause matching any record whose picking_id is in the given list.
    return packOperationsRepository.loadStockPackageLevels(
        arrayOf<Any>(OEDomain.`in`("picking_id", pickingIds))
    )
}
