/*
 * Collects the stock quants of one location and turns them into a single quantity-info dialog
 * action on the view model's screen-action flow. The name and initial demand come from the
 * transfer data given at construction, and the reserved quantity comes from the view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the quantity dialog for the product once the quants of the location are loaded.
 */
internal class LoadQuantsFromLocationCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val transferData: TransferData?,
    private val transferProductData: TransferProductData
) : FlowCollector<List<StockQuantity>> {
    override suspend fun emit(quantities: List<StockQuantity>) {
        // Sums in Double and narrows to Float at the end, so quants of 2.5 and 1.5 give 4.0, and
        // an empty list gives 0.
        val quantity = quantities.sumOf { it.quantity.toDouble() }.toFloat()
        // Uses the variant's display name, then the pack operation's product name, then an empty
        // string when both are absent.
        val name = transferData?.productVariant?.displayName ?: transferData?.packOperation?.productName ?: ""
        viewModel._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.ShowInfoQtyDialog(
                displayName = name,
                onHand = quantity,
                reservedQty = viewModel.scale(viewModel.calculateReservedQuantity(transferProductData)),
                initialDemandUom = transferData?.initialDemandUom ?: 0f
            )
        )
    }
}
