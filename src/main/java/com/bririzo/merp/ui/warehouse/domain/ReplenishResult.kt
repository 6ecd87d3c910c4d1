/*
 * Groups a product id, two stock locations and a warehouse into one immutable replenishment result
 * value.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.Warehouse

data class ReplenishResult(
    val productId: ErpId,
    val location: StockLocation,
    val nearestLocation: StockLocation,
    val warehouse: Warehouse
)
