/*
 * Decides whether a scanned package record can become the destination box of a pack operation, and
 * reports the outcome as a UiState from a cold flow whose body emits exactly one state. invoke
 * first rejects a box that conflicts with the box already used by the same picking. It then
 * accepts the box outright when reusable packages are off. Otherwise it asks checkReusablePackage,
 * which loads the pickings linked to the package through the repository and judges them by state.
 * A successful result tells the caller either to update the destination package directly or to
 * confirm before updating.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds no state besides the repository, so each invoke call builds an independent flow.
 */
class ApplyDestinationPackageUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    operator fun invoke(
        pack: ErpRecord,
        packOperation: PackOperation?,
        defaultDestinationPackage: StockQuantPackage?,
        completePackOperations: List<PackOperation>,
        pickingId: ErpId?,
        useReusablePackages: Boolean,
        isMultipleBoxesForOneTransfer: Boolean
    ): Flow<UiState<ApplyDestinationPackageResult>> = flow {
        // With one box per transfer, an operation of this picking already packed into another box wins
        val packOperationsForPicking = completePackOperations
            .takeIf { useReusablePackages && !isMultipleBoxesForOneTransfer && pickingId != null }
        // The list is null, and this check is skipped, unless all three conditions hold. Example:
        // pickingId 7, scanned pack 12, and an operation with picking 7 and destinationPackage 10
        // give 10, and the user is told to scan box 10.
        val wrongDestPackage = packOperationsForPicking?.firstOrNull {
            ValueHelper.eq(it.picking, pickingId) &&
                    !ValueHelper.eq(it.destinationPackage, pack.id)
        }?.destinationPackage

        if (wrongDestPackage != null) {
            emit(
                UiState.Error(
                    resId = R.string.scan_correct_dest_box_msg,
                    args = listOf(wrongDestPackage.value)
                )
            )
            return@flow
        }

        // Without reusable packages, any scanned box is accepted with no availability lookup and
        // no confirmation.
        if (!useReusablePackages) {
            emit(UiState.Success(ApplyDestinationPackageResult.UpdateDestinationPackage(
                destinationPackage = StockQuantPackage(pack)
            )))
            return@flow
        }

        // Only this branch can reach the repository, so it is the only path that makes network
        // calls.
        val isAvailable = checkReusablePackage(pack, packOperation)
        emit(
            if (isAvailable) {
                // Confirmation is asked only when several boxes per transfer are allowed and a
                // different default box is already set. Example: default 5 and scanned 9 gives
                // ConfirmAndUpdate, while scanned 5 or no default gives a plain update.
                if (
                    defaultDestinationPackage != null
                    && !ValueHelper.eq(defaultDestinationPackage.id, pack.id)
                    && isMultipleBoxesForOneTransfer
                ) {
                    UiState.Success(ApplyDestinationPackageResult.ConfirmAndUpdateDestinationPackage(
                        destinationPackage = StockQuantPackage(pack)
                    ))
                } else {
                    UiState.Success(ApplyDestinationPackageResult.UpdateDestinationPackage(
                        destinationPackage = StockQuantPackage(pack)
                    ))
                }
            } else {
                // The message names the scanned box by its display name, not by its id.
                UiState.Error(
                    resId = R.string.the_box_is_already_taken,
                    args = listOf(pack.displayName)
                )
            }
        )
    }.withTraceUiState("ApplyDestinationPackageUseCase.invoke")

    // A reusable package is free when every other picking using it is done or cancelled
    internal suspend fun checkReusablePackage(
        pack: ErpRecord,
        packOperation: PackOperation?
    ): Boolean {
        val stockQuantPackage = StockQuantPackage(pack)
        // Packages whose use is anything other than REUSABLE count as free, without querying
        // pickings.
        if (stockQuantPackage.packageUse != StockQuantPackage.PackageUse.REUSABLE) return true

        return getPickingsForPackage(pack.id)
            .map { pickings ->
                val otherPickings = packOperation
                    ?.let { operation ->
                        pickings.filter { !ValueHelper.eq(operation.picking, it.id) }
                    }
                    .orEmpty()

                // The box is free if there are no linked pickings, no operation to compare
                // against, or only the operation's own picking. Example: pickings 3 (assigned) and
                // 4 (done) with the operation on picking 3 leave [4], all done, so the result is
                // true.
                pickings.isEmpty()
                        || packOperation == null
                        || otherPickings.isEmpty()
                        || otherPickings.all {
                    it.state == StockPickingState.DONE
                            || it.state == StockPickingState.CANCELLED
                }
            }
            .fold(
                onSuccess = { it },
                onError = { false }
            )
    }

    private suspend fun getPickingsForPackage(
        packId: ErpId
    ): Try<List<StockPicking>> =
        warehouseTransferRepository.callActionViewPicking(packId)
            .flatMap {
                // The action result must target the stock.picking model; any other model becomes
                // an error, which the caller treats as unavailable.
                if (it.resourceModel != "stock.picking") {
                    return@flatMap Try.Error()
                }

                // A missing domain means no linked pickings rather than an error. Only id and
                // state are fetched, which is all the state check needs.
                it.domain
                    ?.let { domain ->
                        warehouseTransferRepository
                            .getPickings(domain, setOf("id", "state"))
                    }
                    ?: Try.Success(emptyList())
            }
}
