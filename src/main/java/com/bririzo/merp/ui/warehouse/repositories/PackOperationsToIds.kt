/*
 * Pulls the product_id references out of pack operation records, applying getErpIdsFromPairs
 * inside the Try so its wrapper is kept.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.getErpIdsFromPairs

internal fun packOperationsToIds(it: Try<List<ErpRecord>>): Try<List<ErpId>> {
    return it.map { it.getErpIdsFromPairs("product_id") }
}
