/*
 * Reduces a flow of UiState<ErpId> to UiState<Unit>: mapUnassignedResult wraps the source in flow
 * and collects it through UiStateUnitMapper, which rewrites each value before emitting it
 * downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

private class UiStateUnitMapper(
    private val unsafeFlow: FlowCollector<UiState<Unit>>
) : FlowCollector<UiState<ErpId>> {
    override suspend fun emit(value: UiState<ErpId>) {
        // Map success state to Unit
        // Other states just pass through
        @Suppress("UNCHECKED_CAST")
        val mappedValue: UiState<Unit> = if (value is UiState.Success) {
            UiState.Success(Unit)
        } else {
            value as UiState<Unit>
        }
        unsafeFlow.emit(mappedValue)
    }
}

internal fun Flow<UiState<ErpId>>.mapUnassignedResult(): Flow<UiState<Unit>> = flow {
    // The source is collected only when the returned flow is collected, and in the same coroutine,
    // as flow builders require.
    collect(UiStateUnitMapper(this))
}
