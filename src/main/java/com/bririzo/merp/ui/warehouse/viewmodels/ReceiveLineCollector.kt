/*
 * Fills the view model's transfer line from each product variant the flow emits, then sets the
 * starting quantity. The quantity goes to the view model state and to the number pad.
 * Serial-tracked products then go straight into the transfer, while others ask the screen to check
 * lot generation.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Activity

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the product variant for [WarehouseTransferViewModel.receiveLine]
 * and fills the transfer line with it.
 */
internal class ReceiveLineCollector<T>(
    private val transferProductData: TransferProductData,
    private val packOperationDestination: ErpIdPair,
    private val packOperationLocation: ErpIdPair,
    private val viewModel: WarehouseTransferViewModel,
    private val activity: Activity,
    private val packOperation: PackOperation
) : FlowCollector<ProductVariant> {
    override suspend fun emit(variant: ProductVariant) {
        // Fill in product, source and destination of the line
        val destinationLocation = transferProductData.destinationLocation ?: ErpRecord(packOperationDestination)
        val location = ErpRecord(packOperationLocation)
        // The lambda copies the data it receives and replaces only the product, source and
        // destination.
        viewModel.update(viewModel._transferProductData) { productData ->
            productData.copy(
                productData = variant,
                sourceLocation = location,
                destinationLocation = destinationLocation
            )
        }

        if (viewModel.isSerialTracking()) {
            // The available quantity is computed from the constructor's transferProductData, not
            // from the data just updated above.
            val qty = viewModel.getAvailableQty(transferProductData)
            viewModel._currentQty.value = qty
            viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.SetNumPadQty(qty = qty.toString()))
            // This runs only after the quantity has been stored and sent to the number pad.
            viewModel.performTransferForTrackingProducts(activity)
        } else {
            // Products without serial tracking start from the pack operation's productUomQTY, and
            // the lot check is requested after the pad shows that value.
            val qty = packOperation.productUomQTY
            viewModel._currentQty.value = qty
            viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.SetNumPadQty(qty = qty.toString()))
            viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.CheckGenerateLot)
        }
    }
}
