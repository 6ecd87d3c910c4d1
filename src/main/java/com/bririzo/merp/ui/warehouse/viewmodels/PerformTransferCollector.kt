/*
 * Commits a quantity once the emitted check is false. Group lines, package levels and serial
 * products without tracking options each take their own confirm path first. Otherwise a team-mode
 * rule can stop serial splitting. A quantity below the available amount is then split: directly
 * when put-in-pack is on, or through a proposal that offers split or confirm. A full quantity is
 * recorded and confirmed, or sent as a split request, depending on move-line visibility.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Confirms or splits the transferred quantity; acts only when the emitted flag is false.
 */
internal class PerformTransferCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val quantity: Float
) : FlowCollector<Boolean> {
    override suspend fun emit(isCorrect: Boolean) {
        if (!isCorrect) {
            if (viewModel.screenArgs.isGroupLine) {
                viewModel.confirmProduct(quantity)
            } else if (viewModel._packageLevel.value != null) {
                viewModel.confirmPackage()
            } else if (viewModel.isProductSerial && viewModel.isTrackingOptionsEnable.not()) {
                viewModel.confirmTrackingProductWithoutSerial(quantity)
            } else if (viewModel.teamModeBlocksSerialSplit(quantity)) {
                // Reports the error and returns, so no confirm path runs.
                viewModel._loadingState.emit(LoadingState.Error(R.string.team_mode_serial_one_by_one))
                return
            } else {
                if (quantity < viewModel.availableQty) {
                    if (viewModel._needPutInPack.value) {
                        val transferProductData = (viewModel._transferProductData.value as TransferProductData)

                        // A line with a source package is refused below v15. From v15 it is
                        // refused only when the destination package is the same one, so source 7
                        // with destination 7 is refused, while destination 8 or none proceeds.
                        if (transferProductData.sourcePackage?.id != null && (!ErpService.getInstance()
                                .isV15AndHigher() || transferProductData.destinationPackage?.id != null && transferProductData.sourcePackage!!.id == transferProductData.destinationPackage!!.id)
                        ) {
                            // Resets both flags so the next attempt starts unsplit and without
                            // put-in-pack.
                            viewModel._isSplitted.update { false }
                            viewModel._needPutInPack.update { false }
                            viewModel._loadingState.emit(LoadingState.Error(R.string.cannot_split_line_with_package))
                            return
                        }

                        viewModel._isSplitted.value = true

                        // Visible move lines record the quantity before confirming, except on v17,
                        // which sends the split request instead.
                        if (viewModel.screenArgs.stockPickingType.isMoveLineVisible && !ErpService.getInstance()
                                .isV17
                        ) {
                            viewModel.recordQuantity(quantity) { viewModel.confirmProduct(quantity) }
                        } else {
                            viewModel.sendSplitProductRequest(quantity)
                        }
                    } else {
                        viewModel.proposeSplitPackOperation({
                            viewModel._isSplitted.value = true
                            viewModel.sendSplitProductRequest(quantity)
                        }, {
                            viewModel.confirmProduct(quantity)
                        })
                    }
                } else if (viewModel.screenArgs.stockPickingType.isMoveLineVisible) {
                    viewModel.recordQuantity(quantity) {
                        viewModel.confirmProduct(quantity)
                    }
                } else {
                    viewModel.sendSplitProductRequest(quantity)
                }
            }
        }
    }
}
