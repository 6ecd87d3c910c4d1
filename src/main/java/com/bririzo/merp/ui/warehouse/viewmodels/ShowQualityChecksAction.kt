/*
 * Asks the transfer screen to open the quality checks dialog for one product of a picking.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId

internal class ShowQualityChecksAction(
    private val model: WarehouseTransferViewModel,
    private val pickingId: ErpId,
    private val productId: ErpId,
) {

    suspend operator fun invoke() {
        // The single product is passed as a one-element list.
        model._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.ShowQualityChecksDialog(
                pickingId = pickingId,
                productIds = listOf(productId),
            )
        )
    }
}
