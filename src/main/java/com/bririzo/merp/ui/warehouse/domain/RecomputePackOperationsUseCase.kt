/*
 * Runs one server picking action on many pickings concurrently and reports the outcome as a flow
 * of UI states. The action name depends on the server version, and the combined call results
 * become either a Success holding its value or a plain Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RecomputePackOperationsUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
) {

    operator fun invoke(pickingIds: List<ErpId>, shouldRecompute: Boolean): Flow<UiState<List<ErpId>>> = flow {

        // Loading is emitted before any server call, so collectors see it first even when
        // pickingIds is empty.
        emit(UiState.Loading)

        // V10 picks the action by the recompute flag, later versions always assign
        val recomputeMethod = if (ErpService.getInstance().isV10) {
            if (shouldRecompute) "do_prepare_partial" else "action_assign"
        } else {
            // This branch ignores shouldRecompute, so a server that is neither V10 nor V11 or
            // higher gets do_prepare_partial.
            if (ErpService.getInstance().isV11AndHigher) {
                "action_assign"
            } else {
                "do_prepare_partial"
            }
        }

        // coroutineScope waits for every async call, and if one throws, the rest are cancelled and
        // the exception leaves the flow.
        val result = coroutineScope {
            pickingIds.map { pickingId ->
                async {
                    stockPickingDetailsRepository.callPickingAction(pickingId, recomputeMethod)
                }
            }.awaitAll().unzip()
        }

        emit(
            when (result) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error
            }
        )
    }.withTraceUiState("RecomputePackOperationsUseCase.invoke")

}
