/*
 * Reports true once the picking state is anything but Loading, so both Success and Error count.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState

internal class WarehouseTransferViewModelTransferWasValidated {
    @Suppress("RedundantSuspendModifier")
    suspend operator fun invoke(uiState: UiState<StockPicking>): Boolean {
        return uiState !is UiState.Loading
    }
}
