package com.bririzo.merp.ui.warehouse.teammode.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.util.ValueHelper
import java.math.BigDecimal
import java.util.Date

/**
 * Builds the split payload for [packOperation]. Source location and owner fall back to the
 * pack operation's own values when not given; the lot name is only sent for the input zone.
 */
fun splitPayloadOf(
    packOperation: PackOperation,
    sourceLocationId: ErpId?,
    destinationLocationId: ErpId,
    sourcePackageId: ErpId?,
    destinationPackageId: ErpId?,
    customerId: ErpId?,
    erpLotPair: ErpIdPair?,
    quantity: Float,
    bestExpirationDate: Date?,
    isInputZone: Boolean,
): SplitPayload {
    // Float→Double via the float's decimal string form, so the printed value is kept.
    val quantityDec = BigDecimal(quantity.toString()).toDouble()
    return SplitPayload(
        quantity = quantityDec,
        lotId = erpLotPair?.key?.longValue(),
        lotName = packOperation.lotName?.takeIf { isInputZone && it.isNotEmpty() },
        expirationDate = bestExpirationDate?.let { ValueHelper.getDateToPutOdoo(it).toString() },
        resultPackageId = destinationPackageId?.longValue(),
        ownerId = (customerId ?: packOperation.owner?.key)?.longValue(),
        locationId = (sourceLocationId ?: packOperation.location?.key)?.longValue(),
        locationDestId = destinationLocationId.longValue(),
        packageId = sourcePackageId?.longValue(),
    )
}
