/*
 * Turns each pack-operation loading state into a stream of transfer-screen states. On Success it
 * calls the view model's stock-move use case for the chosen pack operation, passing the view
 * model's current flags and screen arguments. It wraps the result in StockMoveStateFlow, which
 * pairs each stock-move result with TransferProductData and a PostLoadUomOption. Any other state
 * is passed on as a single emission.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.PackOperationData
import com.bririzo.merp.ui.warehouse.domain.PostLoadUomOption
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Typed as a suspend function from one input state to a flow, so it can be passed to flow
 * operators that map each value to an inner flow. The constructor values fix the picking, the ids
 * of pack operations already completed, and the transfer data shown before the new load.
 */
internal class LoadPackOperationsFlatMapper(
        private val viewModel: WarehouseTransferViewModel,
        private val pickingId: ErpId,
        private val completePackOperationIds: List<ErpId>,
        private val currentTransferData: TransferProductData
    ) :
        suspend (UiState<PackOperationData>) -> Flow<
                UiState<Pair<TransferProductData, PostLoadUomOption>>
            > {
        override suspend fun invoke(
            state: UiState<PackOperationData>
        ): Flow<UiState<Pair<TransferProductData, PostLoadUomOption>>> {
            return if (state is UiState.Success) {
                val packOperationData = state.value
                // The flags are read from the view model when invoke runs, so the use case gets
                // the values as they are at that moment, including _isGS1Code.value.
                StockMoveStateFlow(
                    flow =
                        viewModel.getStockMoveUseCase(
                            pickingId = pickingId,
                            packOperation = packOperationData.packOperation,
                            packOperations = packOperationData.packOperations,
                            completePackOperationIds = completePackOperationIds,
                            isTodoMode = viewModel.isTodoMode,
                            isConfirmProduct = viewModel.isConfirmProduct,
                            isAutoCompleteQty = viewModel.isAutocompleteQty,
                            isGS1Code = viewModel._isGS1Code.value,
                            isApplyDefaultLots = viewModel.isApplyDefaultLots,
                            isTrackingOptionsEnable = viewModel.isTrackingOptionsEnable,
                            isGroupLines = viewModel.screenArgs.isGroupLine,
                            scanSourceLocationOnce = viewModel.isScanSourceLocationOnce
                        ),
                    currentTransferData = currentTransferData,
                    packOperationData = packOperationData,
                    viewModel = viewModel
                )
            } else {
                // Non-success states are recast and emitted as a one-element flow. The use case is
                // not called, and the downstream collector still sees loading and error states.
                flowOf(state as UiState<Pair<TransferProductData, PostLoadUomOption>>)
            }
        }
    }
