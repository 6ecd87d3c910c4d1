/*
 * Validates a warehouse stock picking against the ERP backend and reports the outcome as a Flow of
 * UiState values. One invoke validates by id through the details repository and turns the server's
 * answer into a follow-up action result. The other two load pack operations, either a given set of
 * ids or every line of the picking, and pass them to the private validate routine. When tracked,
 * unprocessed lines with a done quantity lack a lot, validate zeroes those quantities, shows a
 * progress dialog on the main thread and validates, then writes the old quantities back if
 * validation fails.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.content.Context
import android.os.SystemClock

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * Holds only the injected service and repositories and keeps no mutable state, so separate
 * invocations share no data.
 */
class ValidateStockPickingUseCase(private val warehouseServiceAsync: WarehouseServiceAsync,
                                  private val stockPickingDetailsRepository: StockPickingDetailsRepository,
                                  private val packOperationsRepository: PackOperationsRepository) {

    /**
     * Emits Loading first, then exactly one Success or Error state.
     */
    operator fun invoke(pickingId: ErpId): Flow<UiState<AdditionalActionResult>> {
        return flow<UiState<AdditionalActionResult>> {
            // Send request to validate
            emit(UiState.Loading(R.string.progress_transfering))

            val state = stockPickingDetailsRepository.validatePicking(pickingId)
                .mapOr(
                    success = { barrierResult ->
                        try {
                            // A null server result means no further action. Any exception from
                            // checkAdditionalAction becomes an Error state instead of failing the
                            // flow.
                            val result = barrierResult?.checkAdditionalAction() ?: AdditionalActionResult.AdditionalActionNone
                            UiState.Success(result)
                        } catch (e: Throwable) {
                            UiState.Error
                        }
                    },
                    error = {
                        UiState.Error
                    }
                )

            emit(state)
        }.withTraceUiState("ValidateStockPickingUseCase.invoke(ErpId)")
    }

    /**
     * Validates using only the listed pack operations, not every line of the picking. An empty
     * list skips the load, so validate sees no lines and cannot take its missing-lot branch.
     */
    operator fun invoke(context: Context,
               picking: StockPicking,
               packOperationIdsToCheck: List<ErpId>,
               settings: WHTransferSettings? = null): Flow<UiState<Unit>> {
        return flow {
            // Performance trace for the whole validation
            val trace = Trace.create("ValidateStockPickingUseCase.invoke(StockPicking, List<ErpId>)".takeLast(100))
            // The finally block stops the trace even when loading or validating throws or the
            // collector cancels.
            trace.start()
            try {
                // Send request to validate
                val packOpFields = setOf("tracking", PackOperation.getFieldDoneQty(),
                    "quantity", "reserved_qty",
                    "product_qty", "picked",
                    PackOperation.getFieldProcessed(), "lot_id", "id"
                )

                val barrier = if(packOperationIdsToCheck.isEmpty()) {
                    emptyList()
                } else {
                    // The load result is unwrapped with getOrEmpty rather than mapped to an Error
                    // state, unlike the picking-wide variant.
                    packOperationsRepository.loadPackOperations(packOperationIdsToCheck, packOpFields).getOrEmpty()
                }
                val validateStart = SystemClock.elapsedRealtime()
                val result = validate(context, picking, settings, barrier)
                // validate_ms times only the validate call, not the load. For example, a start of
                // 5000 ms and an end of 5800 ms adds 800.
                trace.incrementMetric("validate_ms", SystemClock.elapsedRealtime() - validateStart)
                val state = result.mapOr(
                    success = { barrierResult -> UiState.Success(barrierResult) },
                    error =  { UiState.Error }
                )
                emit(state)
            } finally {
                trace.stop()
            }
        }
    }

    /**
     * Loads every pack operation whose picking_id equals the picking's id before validating.
     */
    operator fun invoke(context: Context,
                        picking: StockPicking,
                        settings: WHTransferSettings? = null): Flow<UiState<Unit>> {
        return flow {
            // Performance trace for the whole validation
            val trace = Trace.create("ValidateStockPickingUseCase.invoke(Context, StockPicking, WHTransferSettings?)".takeLast(100))
            trace.start()
            try {
                // Send request to validate
                val domain = arrayOf<Any>(OEDomain.eq("picking_id", picking.id))
                val packOpFields = setOf(
                    "tracking", PackOperation.getFieldDoneQty(),
                    "quantity", "reserved_qty",
                    "product_qty", "picked",
                    PackOperation.getFieldProcessed(), "lot_id", "id"
                )

                // A failed load emits Error without calling validate, and the trace metric is then
                // never incremented.
                emit(packOperationsRepository.loadPackOperations(domain, packOpFields).mapOr(
                    success = { result ->
                        val validateStart = SystemClock.elapsedRealtime()
                        val validationResult = validate(context, picking, settings, result)
                        trace.incrementMetric("validate_ms", SystemClock.elapsedRealtime() - validateStart)
                        validationResult.mapOr(
                            success = { barrierResult -> UiState.Success(barrierResult) },
                            error = { UiState.Error }
                        )
                    },
                    error = { UiState.Error }
                ))
            } finally {
                trace.stop()
            }
        }
    }

    private suspend fun validate(context: Context,
                                 picking: StockPicking,
                                 settings: WHTransferSettings?,
                                 packOperations: List<PackOperation>): Try<Unit> {
        // The missing-lot check depends on these server-version flags.
        val isV11AndHigher = ErpService.getInstance().isV11AndHigher
        val isV17 = ErpService.getInstance().isV17

        // Shows if picking has lines with doneQty greater than 0,
        // whose product has tracking and no lot set
        val lotMissing = packOperations.filter {
            // A line lacks its lot when its done quantity is positive, it is tracked, unprocessed
            // and has no lot. This applies only when the server is below v11 or isV17 is set, so
            // with isV11AndHigher true and isV17 false nothing matches.
            it.doneQTY > 0f
                && it.isTracking
                && !it.isProcessed
                && it.lot == null
                && (!isV11AndHigher || isV17)
        }.isNotEmpty()

        // If has missing lot -> set done qty to 0 and perform validate
        if(lotMissing) {
            // Set done qtys of these lines to 0
            val opUpdates = packOperations.filter {
                it.doneQTY > 0f && it.isTracking && !it.isProcessed && it.lot == null
                    && (!isV11AndHigher || isV17)
            }.map {
                // Each flagged line gets a one-to-many update that sets its done quantity to 0, so
                // validation proceeds without it.
                OE2ManyUpdateOperation(it.id, ErpRecord(PackOperation.getFieldDoneQty(), 0))
            }

            // The updates are wrapped under the picking's lines field, so one picking write
            // changes all flagged lines.
            val pickingUpdate = ErpRecord(StockPicking.getLinesIDField(), opUpdates)

            // The dialog is created on the main thread because it is UI.
            val dialog = withContext(Dispatchers.Main) {
                DialogUtil.showProgress(R.string.progress_validating_transfer_status, context)
            }

            // Send update request
            val updateResult = stockPickingDetailsRepository.updateStockPicking(pickingUpdate, picking.id)
            // If zeroing fails, the dialog is hidden and that error is returned without
            // validating.
            if (updateResult is Try.Error) {
                withContext(Dispatchers.Main) { DialogUtil.hideDialog(dialog) }
                return updateResult
            }

            // Validate
            val validateResult = warehouseServiceAsync.validateTransferStatus(
                context = context,
                picking = picking,
                settings = settings,
                progressDialog = dialog
            )
            if(validateResult is Try.Error) {
                // Validation failed -> restore the original done quantities
                val rollbackOperations = packOperations.filter {
                    // The filter uses the quantities captured before zeroing, so a line that had 3
                    // goes 3 → 0 → 3. The validation error is returned whatever the rollback write
                    // yields.
                    it.doneQTY > 0f && it.isTracking && !it.isProcessed && it.lot == null
                }.map {
                    OE2ManyUpdateOperation(it.id, ErpRecord(PackOperation.getFieldDoneQty(), it.doneQTY))
                }

                val rollbackRecord = ErpRecord(StockPicking.getLinesIDField(), rollbackOperations)
                stockPickingDetailsRepository.updateStockPicking(rollbackRecord, picking.id)
            }
            // The dialog is hidden after both a successful and a failed validation.
            withContext(Dispatchers.Main) { DialogUtil.hideDialog(dialog) }
            return validateResult
        } else {
            // With no missing lots, nothing is modified and no dialog is created here before
            // validating.
            return warehouseServiceAsync.validateTransferStatus(context, picking, settings)
        }
    }
}
