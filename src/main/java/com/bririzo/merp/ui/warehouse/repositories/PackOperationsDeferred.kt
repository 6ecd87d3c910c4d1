/*
 * Builds the search domain for a picking's pack operations and passes it to getPackOperations.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation

/**
 * The domain always filters on picking_id; when showEntirePackage is true and isV19andHigher is
 * false, it also requires the package field to be false.
 */
internal suspend fun StockPickingDetailsRepositoryImpl.packOperationsDeferred(
    pickingId: ErpId, showEntirePackage: Boolean
): Try<List<PackOperation>> = getPackOperations(
    listOf(OEDomain.eq("picking_id", pickingId)) +
        (if (showEntirePackage && !ErpService.getInstance().isV19andHigher) listOf(OEDomain.eq(PackOperation.getFieldPackage(), false)) else emptyList())
)
