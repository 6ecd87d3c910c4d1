/*
 * Applies a selected quant's source location to the transfer state of the view model. On v15 and
 * higher it also carries over the quant's package, its lot (with the expiration date when there is
 * one) and its owner as the customer, and marks the lot confirmed when the quant has a lot. Older
 * versions get only the location. Both paths mark the source location confirmed, then publish the
 * quantity on hand and ask the screen to expect the next barcode scan.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.ApplySourceResult.UpdateSourceLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.Customer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collector for applying source location from quant selection.
 * Sets up source location, package, and lot information.
 */
class QuantSourceLocationCollector(
    private val quant: StockQuantity,
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<UpdateSourceLocation> {
    
    override suspend fun emit(location: UpdateSourceLocation) {
        if (ErpService.getInstance().isV15AndHigher()) {
            // Handle lot information for v15+
            val lotData = quant.lot?.let { StockProductionLot(it) }
            // The expiration date is stored only when the quant has both a lot and a date, because
            // lotData is null without a lot; for example, a quant with a date but no lot stores
            // nothing.
            quant.expirationDate?.let {
                lotData?.put(StockProductionLot.getLifeExpirationDateField(), it)
            }
            val packageData = quant.`package`?.let { StockQuantPackage(it) }
            
            // sourcePackage and currentLot are set even when null, so a quant without a package or
            // lot clears whatever an earlier selection left there; transferData stays null if it
            // was null, and its customer becomes null when the quant has no owner.
            viewModel.update(viewModel._transferProductData) {
                it.copy(
                    sourceLocation = location.location,
                    sourcePackage = packageData,
                    currentLot = lotData,
                    erpLotPair = quant.lot,
                    transferData = it.transferData?.copy(
                        customer = quant.owner?.let { owner -> Customer(owner) }
                    )
                )
            }
            
            // Update button states for v15+
            viewModel._confirmState.update {
                it.copy(
                    srcLocationWasConfirmed = true,
                    isLotConfirmed = quant.lot != null,
                )
            }
        } else {
            // Handle versions before v15
            viewModel.update(viewModel._transferProductData) {
                // Package, lot and customer are not touched on this path, so values from earlier
                // selections remain.
                it.copy(sourceLocation = location.location)
            }

            // Update button states for versions before v15
            viewModel._confirmState.update {
                it.copy(
                    srcLocationWasConfirmed = true,
                )
            }
        }

        // Update quantity on hand and emit scan action
        viewModel._qtyOnHandInLocation.value = location.qtyOnHandInLocation
        // State is updated before this action is emitted, so a screen reacting to it already sees
        // the new location and quantity on hand.
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
    }
}
