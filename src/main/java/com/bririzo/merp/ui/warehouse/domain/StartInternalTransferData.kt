/*
 * Holds what is needed to start an internal transfer; only location and productId are required,
 * the rest default to null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.Warehouse

data class StartInternalTransferData(
    val location: StockLocation,
    val productId: ErpId,
    val lot: ErpIdPair? = null,
    val pack: ErpIdPair? = null,
    val warehouse: Warehouse? = null,
    val owner: ErpIdPair? = null,
)
