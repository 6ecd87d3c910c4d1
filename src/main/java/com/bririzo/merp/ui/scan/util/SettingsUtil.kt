/*
 * Reads inventory-adjustment and warehouse picking settings and holds a few small helpers built on
 * them. The first three functions pick the RFID or the plain inventory-adjustment zone from the
 * isRfid flag. They then read one flag from the settings object that
 * WHTransferSettings.getInstance returns for that zone. The other helpers work only on their
 * arguments: they combine nullable flags, test for wave-type zones, merge two warehouse settings
 * objects and rewrite a string suffix.
 */
package com.bririzo.merp.ui.scan.util

import android.content.Context

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

/**
 * With isRfid true the value comes from the RFID inventory-adjustment zone; with false it comes
 * from the plain inventory-adjustment zone.
 */
fun isHideProductQty(context: Context, isRfid: Boolean): Boolean {
    return if (isRfid) {
        WHTransferSettings.getInstance(context, StockPickingZone.RFID_INVENTORY_ADJUSTMENT).getRfidInventoryAdjustmentsSettings(context).isHideProductQuantity
    } else {
       WHTransferSettings.getInstance(context, StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(context).isHideProductQuantity
    }
}

fun isHideApplyButton(context: Context, isRfid: Boolean): Boolean {
    return if (isRfid) {
        WHTransferSettings.getInstance(context, StockPickingZone.RFID_INVENTORY_ADJUSTMENT).getRfidInventoryAdjustmentsSettings(context).isHideApplyButton
    } else {
        WHTransferSettings.getInstance(context, StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(context).isHideApplyButton
    }
}

fun startCountFromZero(context: Context, isRfid: Boolean): Boolean {
    return if (isRfid) {
        WHTransferSettings.getInstance(context, StockPickingZone.RFID_INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(context).isStartCountFromZero
    } else {
        WHTransferSettings.getInstance(context, StockPickingZone.INVENTORY_ADJUSTMENT).getInventoryAdjustmnetsSettings(context).isStartCountFromZero
    }
}

/**
 * Returns true when startCountFromZero is true, or failing that when hideProductsQuantity is true.
 * A null flag counts as false, so startCountFromZero = null with hideProductsQuantity = true gives
 * true. Both null or both false gives false.
 */
fun isStartFromZero(inventoryAdjustmentsSettings: OperationTypeSetting.InventoryAdjustments): Boolean {
    val startFromZero = inventoryAdjustmentsSettings.startCountFromZero
    val hideQty = inventoryAdjustmentsSettings.hideProductsQuantity
    return if (startFromZero != null && startFromZero) startFromZero
    else if (hideQty != null && hideQty) hideQty
    else startFromZero != null && startFromZero
}

/**
 * Only PICKING_WAVE, CLUSTER_PICKING and WAVE_PICKING count as wave zones; every other zone gives
 * false.
 */
fun isWaveZone(stockPickingZone: StockPickingZone): Boolean {
    return setOf(
        StockPickingZone.PICKING_WAVE,
        StockPickingZone.CLUSTER_PICKING,
        StockPickingZone.WAVE_PICKING
    ).contains(stockPickingZone)
}

fun needToLoadSettingsFromOperationType(
    stockPickingZone: StockPickingZone,
    useSettingsFromOperationType: Boolean
): Boolean {
    // Any non-wave zone always loads from the operation type. A wave zone loads only when the flag
    // is set, so CLUSTER_PICKING with false gives false.
    return !isWaveZone(stockPickingZone) || useSettingsFromOperationType
}

fun mergeWarehouseSettings(
    new: WarehouseSettings.Warehouse,
    old: WarehouseSettings.Warehouse?
): WarehouseSettings.Warehouse {
    // With no previous settings, the new object is returned unchanged.
    if (old == null) {
        return new
    }
    // All fields come from new except these seven, which keep the values from old.
    return new.copy(
        useSettingsFromOperationType = old.useSettingsFromOperationType,
        groupLines = old.groupLines,
        validatePickingBatch = old.validatePickingBatch,
        addBoxesBeforeCluster = old.addBoxesBeforeCluster,
        suggestNextProductClusterPicking = old.suggestNextProductClusterPicking,
        multipleBoxesForOneTransfer = old.multipleBoxesForOneTransfer,
        enableReusablePackagesCluster = old.enableReusablePackagesCluster
    )
}

/**
 * Keeps everything up to and including the first "null" and replaces the rest with newSuffix. For
 * example, "abcnullxyz" with suffix "123" gives "abcnull123". Without "null", the string is returned
 * as is.
 */
fun String.changeUuid(newSuffix: String): String {
    val index = indexOf("null")
    if (index == -1) return this
    // 4 is the length of "null", so the cut falls right after it.
    return substring(0, index + 4) + newSuffix
}
