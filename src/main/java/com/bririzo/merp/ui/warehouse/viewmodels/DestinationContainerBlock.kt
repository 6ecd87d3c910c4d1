package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Coroutine body for [WarehouseTransferViewModel.setDestinationContainer]: either
 * replaces the current container with [containerId] or sets [containerId] as the
 * destination container, then applies or drops the result.
 */
internal class DestinationContainerBlock(
    private val replaceCurrentContainer: Boolean,
    private val currentContainerId: ErpId?,
    private val viewModel: WarehouseTransferViewModel,
    private val pickingId: ErpId,
    private val packOperationIds: List<ErpId>,
    private val containerId: ErpId,
    private val destinationPackageId: ErpId?,
) {
    suspend operator fun invoke() {
        // Replacing needs a current container; without one this falls through to the set path even
        // when replacement was requested.
        val flow = if (replaceCurrentContainer && currentContainerId != null) {
            viewModel.destinationContainerUseCase.replace(
                pickingId, packOperationIds, currentContainerId, containerId,
            )
        } else {
            // With no current container, destinationPackageId is passed both as the destination
            // package and as the container being swapped out.
            val packageId = destinationPackageId ?: return
            viewModel.destinationContainerUseCase.invoke(
                pickingId,
                packOperationIds,
                packageId,
                currentContainerId ?: packageId,
                containerId,
            )
        }
        // An applied container is stored and confirmed; otherwise it is dropped.
        viewModel.collectUseCaseResult(flow) { data ->
            if (data.isApplied) {
                // Stored before confirming, since the confirm call takes no arguments and can only
                // act on what the view model holds.
                viewModel.updateDestinationContainerData(data)
                viewModel.confirmDestinationPackageAndContainer()
            } else {
                viewModel.onDestinationContainerDropped(data)
            }
        }
    }
}
