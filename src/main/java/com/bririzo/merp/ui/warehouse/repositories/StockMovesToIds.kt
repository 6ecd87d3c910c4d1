/*
 * Same product_id extraction as for pack operations, but applied to StockMove values inside a Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs

internal fun stockMovesToIds(it: Try<List<StockMove>>): Try<List<ErpId>> {
    return it.map { it.getErpIdsFromPairs("product_id") }
}
