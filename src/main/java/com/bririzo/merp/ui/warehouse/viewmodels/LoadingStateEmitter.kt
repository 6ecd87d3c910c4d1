/*
 * Turns a picking UiState into its loading form with asLoadingState and pushes it into the view
 * model's _loadingState.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

class LoadingStateEmitter(private val viewModel: PickingWaveCreationViewModel) {
    suspend operator fun invoke(state: UiState<StockPicking>) {
        viewModel._loadingState.emit(state.asLoadingState())
    }
}
