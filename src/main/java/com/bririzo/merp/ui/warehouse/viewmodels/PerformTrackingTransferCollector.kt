/*
 * Routes a quantity for tracked products to one view-model step. The steps are move less, record
 * then confirm, propose a split, record then move less, generate default serials, or update the
 * move line. The current quantity is first converted into the pack operation's unit. Branches are
 * tested in order, so receiving waves and put-in-pack cases take precedence over the plain lot
 * split.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Activity
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import kotlinx.coroutines.flow.FlowCollector

/**
 * Completes the transfer of a tracked product; acts only when the emitted flag is false.
 */
internal class PerformTrackingTransferCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val activity: Activity
) : FlowCollector<Boolean> {
    override suspend fun emit(isCorrect: Boolean) {
        // Proceeds only when the emitted flag is false.
        if (isCorrect) return
        // Requires transfer product data to be set, because the cast throws when it is null.
        val productUom = (viewModel._transferProductData.value as TransferProductData).transferData
        val quantity = viewModel.fromCurrentUomToPackOperationUom(viewModel._currentQty.value, productUom)
        // For example, a lot-tracked line with 3 of 5 available moves less at once in a receiving
        // wave. Outside a wave it records and then confirms when put-in-pack is on, and otherwise
        // it proposes a split.
        if (viewModel.screenArgs.isReceivingWave && viewModel.isLotTracking && quantity < viewModel.availableQty) {
            viewModel.moveLess()
        } else if (viewModel.isLotTracking && quantity < viewModel.availableQty && viewModel._needPutInPack.value) {
            viewModel._isSplitted.value = true
            viewModel.recordQuantity(quantity) {
                viewModel.confirmProduct(quantity)
            }
        } else if (viewModel.isLotTracking && quantity < viewModel.availableQty) {
            viewModel.proposeSplitPackOperation({
                viewModel.sendSplitProductRequest(quantity)
            }, {
                viewModel.moveLess()
            })
        } else if (viewModel.isLotTracking) {
            viewModel.recordQuantity(quantity) {
                viewModel.moveLess()
            }
        } else if (viewModel.isApplyDefaultLots && viewModel.screenArgs.stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
            // Serials are applied only when generation returns a non-empty result.
            WarehouseService.shared().generateSerialNumberName(activity, quantity.toInt(), ProductVariant(viewModel.productData), viewModel._picking.value) {
                if (!it.isNullOrEmpty()) {
                    viewModel.applyDefaultSerials(it, quantity)
                }
            }
        } else {
            viewModel.updateStockMoveLine(quantity)
        }
    }
}
