/*
 * Declares a sealed set of action types, each carrying a warehouse and a picking type, so a `when`
 * over them can be exhaustive.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse

sealed interface WarehouseTransferActivityAction {
    /**
     * Picking and pack operation id may be null; the three flags are independent booleans, so any
     * combination can be set.
     */
    data class DisplayTransferLayoutOdooBelow11(
        val warehouse: Warehouse,
        val stockPickingType: StockPickingType,
        val picking: StockPicking?,
        val packOperationId: ErpId?,
        val isSoloTransfer: Boolean,
        val isReceivingWave: Boolean,
        val isClusterPicking: Boolean,
    ) : WarehouseTransferActivityAction

    /**
     * Carries no picking or flags.
     */
    data class OpenSettingDialog(
        val warehouse: Warehouse,
        val stockPickingType: StockPickingType,
    ) : WarehouseTransferActivityAction
}
