/*
 * Cold Flow adapter: on each collect, it collects the wrapped stock-move flow through a new
 * StockMoveStateCollector. Every upstream emission is converted and passed straight to the
 * caller's collector. Nothing is collected until this flow is collected, and collecting it twice
 * collects the wrapped flow twice.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.PackOperationData
import com.bririzo.merp.ui.warehouse.domain.PostLoadUomOption
import com.bririzo.merp.ui.warehouse.domain.StockMoveData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StockMoveStateFlow(
        private val flow: Flow<UiState<StockMoveData>>,
        private val currentTransferData: TransferProductData,
        private val packOperationData: PackOperationData,
        private val viewModel: WarehouseTransferViewModel
    ) : Flow<UiState<Pair<TransferProductData, PostLoadUomOption>>> {
        override suspend fun collect(
            collector: FlowCollector<UiState<Pair<TransferProductData, PostLoadUomOption>>>
        ) {
            flow.collect(
                StockMoveStateCollector(
                    collector = collector,
                    currentTransferData = currentTransferData,
                    packOperationData = packOperationData,
                    viewModel = viewModel
                )
            )
        }
    }
