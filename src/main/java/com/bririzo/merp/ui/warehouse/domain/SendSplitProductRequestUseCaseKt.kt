/*
 * Builds the field record for a new stock move line split off from a pack operation. It also lists
 * the fields used to match such lines. The source location and owner fall back to the pack
 * operation's own values. Lot, lot name, expiration date, packages and owner are written only when
 * a value is present. Version checks on ErpService decide which quantity and expiration fields are
 * sent.
 */
@file:JvmName("SendSplitProductRequestUseCaseKt")

package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper
import java.util.Date

fun splitStockMoveLineRecord(
    packOperation: PackOperation,
    sourceLocationId: ErpId?,
    destinationLocationId: ErpId,
    sourcePackageId: ErpId?,
    destinationPackageId: ErpId?,
    customerId: ErpId?,
    erpLotPair: ErpIdPair?,
    quantity: Float,
    bestExpirationDate: Date?,
    isInputZone: Boolean
): ErpRecord {
    val updatedStockMoveLineRecord = ErpRecord()
    updatedStockMoveLineRecord.put("picking_id", packOperation.picking?.key)
    updatedStockMoveLineRecord.put("product_id", packOperation.product?.key)
    updatedStockMoveLineRecord.put("location_id", sourceLocationId ?: packOperation.location?.key)
    updatedStockMoveLineRecord.put("location_dest_id", destinationLocationId)
    updatedStockMoveLineRecord.put(PackOperation.getProductUomField(), packOperation.unitOfMeasure?.key)
    // The done quantity is the split amount in every version. On V17, "quantity" is also set, and
    // "picked" is set to true only when the model has no qty_done field.
    updatedStockMoveLineRecord.put(PackOperation.getFieldDoneQty(), quantity)
    if (ErpService.getInstance().isV17) {
        if (!FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
            updatedStockMoveLineRecord.put("picked", true)
        }
        updatedStockMoveLineRecord.put("quantity", quantity)
    }
    erpLotPair?.key?.let {
        updatedStockMoveLineRecord.put("lot_id", it)
    }
    // The lot name is sent only in the input zone and only when it is non-empty, so an empty name
    // adds nothing.
    packOperation.lotName?.takeIf { isInputZone }?.takeIf { it.isNotEmpty() }?.let {
        updatedStockMoveLineRecord.put("lot_name", it)
    }
    // The expiration date is sent only for V14 and higher, converted with
    // ValueHelper.getDateToPutOdoo.
    bestExpirationDate?.takeIf { ErpService.getInstance().isV14AndHigher }?.let {
        updatedStockMoveLineRecord.put("expiration_date", ValueHelper.getDateToPutOdoo(it))
    }
    sourcePackageId?.let {
        updatedStockMoveLineRecord.put("package_id", it)
    }
    destinationPackageId?.let {
        updatedStockMoveLineRecord.put("result_package_id", it)
    }
    (customerId ?: packOperation.owner?.key)?.let {
        // customerId takes precedence over the pack operation's owner. If both are null, no
        // owner_id is written.
        updatedStockMoveLineRecord.put("owner_id", it)
    }
    return updatedStockMoveLineRecord
}

/**
 * The list holds the source-side identifying fields of a split line. It leaves out
 * location_dest_id, result_package_id, lot_name and the quantity and date fields.
 */
fun splitMatchFields(): List<String> = listOf("picking_id", "product_id", "location_id", PackOperation.getProductUomField(), "lot_id", "package_id", "owner_id")
