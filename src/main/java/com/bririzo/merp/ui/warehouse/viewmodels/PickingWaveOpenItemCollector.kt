/*
 * Turns one emitted signal into a request to open a single transfer item on the picking wave
 * details screen. On each emit it looks up the picking's type and reads the view model's list
 * type, wave id, warehouse and current operation items. It then builds the matching open action
 * from two things: whether the ERP service reports version 11 or higher, and the kind of transfer
 * item. The action is emitted on the view model's screen action stream from a new coroutine in
 * viewModelScope, so emit returns without waiting on that stream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction.OpenTransferItem
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PickingWaveOpenItemCollector(private val pickingWaveStockPickingData: PickingWaveStockPickingsData,
                                    private val viewModel: PickingWaveDetailsViewModel,
                                    private val transferItem: TransferOperationItem,
                                    private val picking: StockPicking,
                                    private val todoQty: Int,
                                    private val doneQty: Int): FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // Matches the picking's type key against the loaded picking types; the result stays null
        // when the picking has no type or nothing matches, and is passed on as null.
        val stockPickingType = pickingWaveStockPickingData.stockPickingTypes
                        .find { it.id == picking.pickingType?.key }

                    val isClusterPicking = viewModel.listType == ListType.CLUSTER_PICKING
                    val isPickingWave =
                        viewModel.listType == ListType.PICKING_WAVE

                    val openTransferItem =
                        if (ErpService.getInstance().isV11AndHigher
                            && transferItem is TransferOperationItem.PackOperationItem
                        ) {
                            // Ids of every pack operation among the completed operations; null
                            // when getOrNull gives no value for the operation items state or there
                            // are no completed operations.
                            val packOperations =
                                getOrNull(viewModel._pickingWaveOperationItems.value)?.completeOperations?.filterIsInstance<TransferOperationItem.PackOperationItem>()
                                    ?.map { it.packOperation.id.longValue() }

                            OpenTransferItem.OpenPackOperationItem(
                                stockPickingType,
                                getOrNull(viewModel.warehouse.value),
                                picking,
                                transferItem.packOperation.packOperationIdsOdoo11,
                                packOperations,
                                isPickingWave,
                                isClusterPicking,
                                viewModel.waveId,
                                todoQty, doneQty,
                                transferItem.packOperation.isGroup
                            )
                        } else if (ErpService.getInstance().isV11AndHigher
                            && transferItem is TransferOperationItem.PackageLevelItem
                        ) {
                            // On version 11 and higher, a package level item is opened with its
                            // whole package level rather than with operation ids.
                            OpenTransferItem.OpenPackageLevelItem(
                                stockPickingType,
                                picking,
                                transferItem.packageLevel,
                                isPickingWave,
                                isClusterPicking,
                                viewModel.waveId,
                                todoQty, doneQty
                            )
                        } else if (transferItem is TransferOperationItem.PackOperationItem) {
                            // Reached only below version 11, where a pack operation item is
                            // identified by its single pack operation id.
                            OpenTransferItem.OpenTransferItemOdooBelow11(
                                stockPickingType,
                                picking, transferItem.packOperation.id,
                                isPickingWave, isClusterPicking,
                                viewModel.waveId,
                                todoQty, doneQty
                            )
                        } else {
                            // Any other item kind, and a package level item below version 11,
                            // produce no action, so nothing is opened.
                            null
                        }

                    if (openTransferItem != null) {
                        // Launched in viewModelScope instead of awaited, so this emit does not
                        // suspend on the screen action stream and the work ends with the view
                        // model's scope.
                        viewModel.viewModelScope.launch {
                            viewModel._pickingWaveDetailsScreenAction.emit(
                                openTransferItem
                            )
                        }
                    }
    }
}
