/*
 * Looks up the picking's pack operations and turns the location of the first one whose key equals
 * the given pair's key into a StockLocation. If nothing matches, or the chain yields no value, it
 * returns null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockLocation

context(GetStockMoveUseCase)
internal suspend fun sourceLocationAsync(
    pickingId: ErpId,
    completePackOperationIds: List<ErpId>,
    location: ErpIdPair,
): StockLocation? {
    // Operations without a location never match, because the comparison then gives null rather
    // than true.
    return repository.getPackOperations(pickingId, completePackOperationIds)
        .mapCatching { packOperations ->
            packOperations.find { it.location?.let { packLocation -> packLocation.key == location.key } == true }?.location
        }
        .notNull()
        .mapCatching(::StockLocation)
        .getOrNull()
}
