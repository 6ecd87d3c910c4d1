/*
 * Fetches the units of measure for a picking and indexes them by id. If two entries share an id,
 * the later one wins.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

context(GetStockMoveUseCase)
internal suspend fun uomsAsync(pickingId: ErpId, ids: List<ErpId>): Try<Map<ErpId, UnitOfMeasure>> {
    return repository.getUoms(pickingId, ids).mapCatching { it.associateBy { it.id } }
}
