/*
 * Describes the states a lot control can be in: three states with no data, and two states that
 * carry the lot pair, the current lot, expiry and best-before dates (all nullable) and lot flags,
 * one built from product data and one from a pack operation.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import java.util.Date

sealed interface LotButtonState {
    data object LotInvisible : LotButtonState
    data object NeedScanLot : LotButtonState
    data object LotEnabled : LotButtonState

    data class ProductDataAndLotTracking(
        val erpLotPair: ErpIdPair?,
        val currentLot: StockProductionLot?,
        val bestExpirationDate: Date?,
        val bestBeforeDate: Date?,
        val isApplyDefaultLots: Boolean,
        val isAllowLotCreate: Boolean,
        val sourceLocationWasChanged: Boolean,
        val isLotConfirmed: Boolean,
    ) : LotButtonState

    /**
     * Has the same fields as ProductDataAndLotTracking, plus the pack operation itself and the
     * isTrackingOptionsEnable and isChangeLots flags.
     */
    data class PackOperationAndLotTracking(
        val packOperation: PackOperation,
        val erpLotPair: ErpIdPair?,
        val currentLot: StockProductionLot?,
        val bestExpirationDate: Date?,
        val bestBeforeDate: Date?,
        val isTrackingOptionsEnable: Boolean,
        val isApplyDefaultLots: Boolean,
        val isAllowLotCreate: Boolean,
        val isChangeLots: Boolean,
        val sourceLocationWasChanged: Boolean,
        val isLotConfirmed: Boolean,
    ) : LotButtonState
}
