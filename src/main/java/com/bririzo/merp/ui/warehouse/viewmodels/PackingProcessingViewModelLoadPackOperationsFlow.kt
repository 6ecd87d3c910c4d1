package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Keeps the loaded package levels and continues with the picking's pack operations; other states pass through. */
internal fun PackingProcessingViewModel.loadPackOperationsFlow(
    state: UiState<List<StockPackageLevel>>,
    pickingId: ErpId,
): Flow<UiState<List<PackOperation>>> =
    if (state is UiState.Success) {
        // Stored before the pack operations request starts, so later steps can read them.
        stockPackageLevels = state.value
        getPackOperationsUseCase(pickingId)
    } else {
        // Only non-Success states reach here, so no package-level list crosses this cast.
        flowOf(state as UiState<List<PackOperation>>)
    }
