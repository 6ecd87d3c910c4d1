/*
 * Merges two states by priority: Loading wins first, then Error, then Success, and at each level
 * the first argument is checked before the second.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState

internal class WarehouseTransferViewModelUpdateDestinationAfterPutInPack {
    @Suppress("RedundantSuspendModifier")
    suspend operator fun invoke(
        uiState: UiState<*>,
        destResult: UiState<ErpId?>
    ): UiState<*> = when {
        uiState is UiState.Loading -> uiState
        // For example, a Success first argument and a Loading destResult give the Loading
        // destResult.
        destResult is UiState.Loading -> destResult
        uiState is UiState.Error -> uiState
        destResult is UiState.Error -> destResult
        uiState is UiState.Success<*> -> uiState
        destResult is UiState.Success<*> -> destResult
        else -> UiState.error
    }
}
