/*
 * Sends a split of the given pack operation for the given quantity, either as a team-mode request
 * or as a direct use-case call. Combinations the split cannot handle are rejected first: the split
 * flag is reset and an error loading state is emitted. When a team session exists for the current
 * picking, the team-mode sender handles the request. Otherwise the use case runs inside a Firebase
 * Performance trace, and its result goes to SplitProductResultCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.update

/**
 * Sends a product split request based on input parameters.
 * Then collects the result of sendSplitProductRequestUseCase (SplitProductResultCollector).
 */
class SendSplitProductRequestJob(
    private val sourcePackageId: ErpId?,
    private val destinationPackageId: ErpId?,
    private val viewModel: WarehouseTransferViewModel,
    private val packOperation: PackOperation,
    private val destinationLocationId: ErpId,
    private val transferData: TransferData,
    private val quantity: Float,
) {
    suspend fun execute() {
        // A line with a source package cannot be split, except on v15+ into a different destination package
        if (sourcePackageId != null &&
            (!ErpService.getInstance().isV15AndHigher()
                    || (destinationPackageId != null && sourcePackageId == destinationPackageId))
        ) {
            // Example: with source package 7, the split is rejected below v15, and also on v15
            // when the destination package is 7; on v15 with no destination package or with
            // package 9, it goes ahead.
            viewModel._isSplitted.update { false }
            viewModel._loadingState.emit(LoadingState.Error(R.string.cannot_split_line_with_package))
            return
        }

        // Check if team mode is active and execute team mode split request
        viewModel.teamMode?.sessionIdFor(viewModel._picking.value)?.let { teamSession ->
            viewModel.sendTeamModeSplitRequest(
                teamSession,
                packOperation,
                viewModel.sourceLocation?.id,
                destinationLocationId,
                sourcePackageId,
                destinationPackageId,
                transferData.customer?.id,
                viewModel.getErpLotPair(),
                quantity,
            )

            // Returning here means only one of the two paths sends the split request.
            return
        }

        // Execute individual split request if not in team mode
        val trace = Trace.create("WarehouseTransferViewModel.sendSplitProductRequest")
        trace.start()
        // The finally block stops the trace even when the use case throws or the coroutine is
        // cancelled.
        try {
            // Unlike the team-mode call, this call also passes the unit of measure, the best
            // expiration date and the input-zone flag.
            viewModel.sendSplitProductRequestUseCase(
                packOperation = packOperation,
                sourceLocationId = viewModel.sourceLocation?.id,
                destinationLocationId = destinationLocationId,
                sourcePackageId = sourcePackageId,
                destinationPackageId = destinationPackageId,
                customerId = transferData.customer?.id,
                packOperationUom = transferData.packOperationUom,
                erpLotPair = viewModel.getErpLotPair(),
                quantity = quantity,
                bestExpirationDate = viewModel._bestExpirationDate.value,
                isInputZone = viewModel.isInputZone(),
            ).also { result ->
                viewModel.collectUseCaseResult(result, SplitProductResultCollector(viewModel))
            }
        } finally {
            trace.stop()
        }
    }
}
