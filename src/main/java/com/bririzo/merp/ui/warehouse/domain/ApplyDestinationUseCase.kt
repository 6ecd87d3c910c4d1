/*
 * Checks a scanned location record against the destinations of the picking, the pack operation and
 * the package level, then emits results that tell the caller how to update and confirm the
 * destination. One cold flow runs three guards in order: the cluster destination match, a box
 * already taken by another picking, and the permission to change the destination. Each guard that
 * fails emits one Error and ends the flow. When all guards pass, which Success results are emitted
 * depends on the cluster flags, and a ReceiveLine result comes last if automatic receiving is on.
 * One scan can therefore produce several Success values, and the collector must handle them in
 * order.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ApplyDestinationUseCase {
    /**
     * The class holds no fields, so one instance can serve every scan. Each call builds a new flow
     * whose body runs only when it is collected.
     */
    operator fun invoke(
        record: ErpRecord,
        picking: StockPicking?,
        packOperation: PackOperation?,
        destinationLocation: ErpRecord?,
        packageLevel: StockPackageLevel?,
        completePackOperations: List<PackOperation>,
        isClusterPicking: Boolean,
        isMultipleBoxesForOneTransfer: Boolean,
        useReusablePackages: Boolean,
        isAllowChangeOfDestination: Boolean,
        isAddBoxesBeforeCluster: Boolean,
        isAutomaticallyReceiveLine: Boolean,
    ): Flow<UiState<ApplyDestinationResult>> = flow {
            // Trust the navigation target check only if there's no requirement to scan a specific box
            if (isClusterPicking && !isMultipleBoxesForOneTransfer) {
                // With a null picking the guard is skipped entirely, even in cluster mode.
                if (picking != null) {
                    when {
                        ValueHelper.eq(picking.destination, record) -> {} // scanned code has the correct location

                        ValueHelper.eq(packOperation?.destination, record) -> {} // scanned code matches operation dest
                        // This branch accepts any scanned record as long as the operation's
                        // destination equals the picking's destination, even if the record matches
                        // neither of them.
                        ValueHelper.eq(packOperation?.destination, picking.destination) -> {} // default box is suggested
                        else -> {
                            // The message depends on whether a destination was already set: with
                            // none, the user is asked to scan the operation's box. The value is
                            // shown as an empty string when there is no operation.
                            if (destinationLocation == null) {
                                emit(
                                    UiState.Error(
                                        resId = R.string.scan_correct_dest_box_msg,
                                        args = listOf(packOperation?.destination?.value ?: "")
                                    )
                                )
                            } else {
                                // a destination location is already set, so it can't be changed
                                emit(UiState.Error(resId = R.string.you_cant_change_dest_box_msg))
                            }
                            return@flow
                        }
                    }
                }
            }

            // The scanned box must not already be used on a line of another picking
            if (isClusterPicking && !useReusablePackages) {
                // With multiple boxes per transfer, the lookup is skipped and no box is reported
                // as taken.
                if (picking != null && !isMultipleBoxesForOneTransfer) {
                    // Each completed operation's picking is compared with picking.id, and its
                    // destination with record.id. A box used on a line of the same picking is
                    // therefore not flagged.
                    val alreadyTakenBox =
                        completePackOperations.find {
                            // scanned box is used by the user on another line
                            !ValueHelper.eq(it.picking, picking.id) && ValueHelper.eq(it.destination, record.id)
                        }

                    if (alreadyTakenBox != null) {
                        emit(
                            UiState.Error(
                                resId = R.string.the_box_is_already_taken,
                                args = listOf(record.displayName)
                            )
                        )

                        return@flow
                    }
                }
            }

            // The scan is rejected only if it differs from all three sources and changes are
            // disallowed. Matching any one of destinationLocation, the operation destination or
            // the package level destination is enough, and a null operation or package level
            // counts as no match.
            if (
                !ValueHelper.equals(destinationLocation, record) &&
                !(packOperation != null && ValueHelper.equals(packOperation.destination, record)) &&
                !(packageLevel != null && ValueHelper.equals(packageLevel.destination, record)) &&
                !isAllowChangeOfDestination
            ) {
                emit(UiState.Error(resId = R.string.toast_invalid_location))
                return@flow
            }

            // This is set only when an existing destination is backed by the operation's
            // destination. Later it selects the plain UpdateDestinationLocation result, and the
            // confirming result is never emitted.
            var trustPackDestination = false
            if (
                isClusterPicking && destinationLocation != null &&
                ValueHelper.eq(packOperation?.destination, record) && !isAddBoxesBeforeCluster
            ) {
                // Trust the pack destination navigation target
                trustPackDestination = true
            } else {
                // the scanned code matches neither the operation nor the picking destination
                val isUnmatchedDestination =
                    isClusterPicking && (destinationLocation == null || isMultipleBoxesForOneTransfer) &&
                        !ValueHelper.eq(packOperation?.destination, record) &&
                        !(picking != null && ValueHelper.eq(picking.destination, record))
                // An unmatched cluster scan emits nothing here but can still reach the branch
                // below. For example, with a null picking, no destination, a single box and a
                // record that matches nothing, the caller gets UpdateDestinationLocation followed
                // by LoadNotCompletePackOperations.
                if (!isUnmatchedDestination) {
                    emit(
                        UiState.Success(
                            ApplyDestinationResult.UpdateDestinationLocationAndMarkAsConfirmed(
                                record
                            )
                        )
                    )
                }
            }

            // When boxes are added before the cluster, none of these results is emitted.
            if (isClusterPicking && !isAddBoxesBeforeCluster) {
                when {
                    trustPackDestination ->
                        emit(UiState.Success(ApplyDestinationResult.UpdateDestinationLocation(record)))
                    isMultipleBoxesForOneTransfer ->
                        emit(UiState.Success(ApplyDestinationResult.ConfirmAndUpdateDestination(record)))
                    else -> {
                        // by default, the scanned code is set as the pack operation destination
                        emit(UiState.Success(ApplyDestinationResult.UpdateDestinationLocation(record)))
                        // This comes after the update, so the destination is already applied when
                        // the remaining operations are loaded.
                        emit(
                            UiState.Success(
                                ApplyDestinationResult.LoadNotCompletePackOperations(
                                    record
                                )
                            )
                        )
                    }
                }
            }
            // This is emitted after any other result, whatever the cluster settings are.
            if (isAutomaticallyReceiveLine) {
                // validate line automatically
                emit(UiState.Success(ApplyDestinationResult.ReceiveLine))
            }
    }
        .withTraceUiState("ApplyDestinationUseCase.invoke")
}
