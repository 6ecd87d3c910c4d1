/*
 * Both extensions keep only the stock quantities matching the given location, owner and package,
 * then add them up. The available total also subtracts reserved quantity, but only on servers
 * reported as V11 or higher.
 */
package com.bririzo.merp.util

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockQuantity

fun List<StockQuantity>.calculateAllQty(location: ErpId?, owner: ErpId?, pack: ErpId?): Float {
    return this
        .filter {
            ValueHelper.eq(it.location, location)
                    && ValueHelper.eq(it.owner, owner)
                    && ValueHelper.eq(it.`package`, pack)
        }
        .map { it.quantity }
        .sum()
}

fun List<StockQuantity>.calculateAvailableQty(location: ErpId?, owner: ErpId?, pack: ErpId?): Float {
    return this
        .filter {
            ValueHelper.eq(it.location, location)
                    && ValueHelper.eq(it.owner, owner)
                    && ValueHelper.eq(it.`package`, pack)
        }.map {
            // For example, quantity 10 with 3 reserved counts as 7 on V11 and higher, and as 10 on
            // older servers.
            if (ErpService.getInstance().isV11AndHigher)
                it.quantity - it.reservedQuantity
            else
                it.quantity
        }.sum()
}
