/*
 * Lists, as a sealed set, every outcome an ApplyLotResult can take, so a `when` over it can be
 * exhaustive; each variant only carries the values that outcome needs.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

sealed interface ApplyLotResult {
    /**
     * Holds both the product record and the lot with its id pair; UpdateProductData and UpdateLot
     * each hold only one of these halves.
     */
    data class UpdateProductDataWithLot(
        val productData: ErpRecord,
        val currentLot: StockProductionLot,
        val erpLotPair: ErpIdPair
    ) : ApplyLotResult

    /**
     * Used as an ApplyLotResult, this value class is boxed like any object.
     */
    @JvmInline
    value class UpdateProductData(val productData: ErpRecord) : ApplyLotResult

    data class UpdateLot(
        val currentLot: StockProductionLot,
        val erpLotPair: ErpIdPair
    ) : ApplyLotResult

    @JvmInline
    value class ShowConfirmSnackbar(val message: Int) : ApplyLotResult

    data class UpdateCollectedSerialNumberAndSetInitialValue(
        val collectedSerialNumber: List<PackOperation>,
        val initialValue: Float
    ) : ApplyLotResult

    /**
     * args defaults to empty, for messages without arguments.
     */
    data class UpdateCollectedSerialNumberAndIncrementQtyWithMessage(
        val collectedSerialNumber: List<PackOperation>,
        val message: Int,
        val args: List<Any> = emptyList()
    ) : ApplyLotResult

    @JvmInline
    value class UpdateCollectedSerialNumberAndIncrementCount(
        val collectedSerialNumber: List<PackOperation>
    ) : ApplyLotResult
}
