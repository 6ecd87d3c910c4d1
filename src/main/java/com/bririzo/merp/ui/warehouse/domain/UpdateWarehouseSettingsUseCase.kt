/*
 * Shared contract for use cases that save one kind of WarehouseSettings and stream the outcome as
 * UiState.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow

interface UpdateWarehouseSettingsUseCase<S: WarehouseSettings> {
    operator fun invoke(warehouseSettings: S): Flow<UiState<S>>
}
