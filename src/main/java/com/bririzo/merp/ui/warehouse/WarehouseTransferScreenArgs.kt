/*
 * Bundles what a warehouse transfer screen needs into one immutable value: warehouse and picking
 * context, wave and batch flags, quantities and UI state flags. Every property has a default, so
 * callers set only what applies and can derive variants with the generated copy function.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse

/**
 * Nullable properties default to null when not supplied, while stockPickingType is never null and
 * falls back to an instance wrapping a fresh ErpRecord.
 */
data class WarehouseTransferScreenArgs(
    val warehouse: Warehouse? = null,
    val stockPickingType: StockPickingType = StockPickingType(ErpRecord()),
    val picking: StockPicking? = null,
    val packOperationId: ErpId? = null,
    val packageLevel: StockPackageLevel? = null,
    val batchHasRepeatedProducts: Boolean = false,
    val waveId: ErpId? = null,
    val isAddNewItem: Boolean = false,
    val todoQty: Int = 0,
    val doneQty: Int = 0,
    val completePackOperationIds: List<ErpId>? = null,
    val packOperationIds: List<ErpId>? = null,
    val isSoloTransfer: Boolean = false,
    val isReceivingWave: Boolean = false,
    val isPickingWave: Boolean = false,
    val isClusterPicking: Boolean = false,
    val noteLayoutWasClosed: Boolean = false,
    val productInfoLayoutWasClosed: Boolean = false,
    val isLastLine: Boolean = false,
    val showUndoSnackbar: Boolean = false,
    val transferStarted: Boolean = false,
    val openItemByScannedCode: String? = null,
    val openNumpadCamera: Boolean = false,
    val isGroupLine: Boolean = false
)
