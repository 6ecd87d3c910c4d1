/*
 * Maps each stock-move state into the pair used by the transfer screen. A Success value is merged
 * with the pack operation it was loaded for. Location, lot, serial number and lot-pair values come
 * from the StockMoveData, and packages and containers come from PackOperationData. The combined
 * TransferData is built from both using the screen's group-line setting. The result is passed to
 * the wrapped collector together with the stock move's PostLoadUomOption.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.PackOperationData
import com.bririzo.merp.ui.warehouse.domain.PostLoadUomOption
import com.bririzo.merp.ui.warehouse.domain.StockMoveData
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class StockMoveStateCollector(
        private val collector: FlowCollector<UiState<Pair<TransferProductData, PostLoadUomOption>>>,
        private val currentTransferData: TransferProductData,
        private val packOperationData: PackOperationData,
        private val viewModel: WarehouseTransferViewModel
    ) : FlowCollector<UiState<StockMoveData>> {
        override suspend fun emit(value: UiState<StockMoveData>) {
            val newValue =
                if (value is UiState.Success) {
                    val stockMoveData = value.value
                    // Prefer the product from the post-load option, falling back to the
                    // current one
                    val productData =
                        (stockMoveData.postLoadUomOption as?
                                PostLoadUomOption.TodoModeAndNotConfirmProduct)
                            ?.productData ?: currentTransferData.productData
                    val transferData =
                        TransferData.from(
                            stockMoveData,
                            packOperationData,
                            viewModel.screenArgs.isGroupLine
                        )
                    UiState.Success(
                        TransferProductData(
                            productData = productData,
                            sourceLocation = stockMoveData.sourceLocation,
                            sourcePackage = packOperationData.sourcePackage,
                            destinationPackage = packOperationData.destinationPackage,
                            currentLot = stockMoveData.currentLot,
                            collectedSerialNumber = stockMoveData.collectedSerialNumber,
                            erpLotPair = stockMoveData.erpLotPair,
                            transferData = transferData,
                            destinationContainer = packOperationData.destinationContainer,
                            sourceContainer = packOperationData.sourceContainer
                        ) to stockMoveData.postLoadUomOption
                    )
                } else {
                    // Non-success states are recast and passed on unchanged.
                    value as UiState<Pair<TransferProductData, PostLoadUomOption>>
                }
            // Exactly one emission goes downstream for each emission received, in the same order.
            collector.emit(newValue)
        }
    }
