/*
 * Streams UiState-wrapped settings for a uuid; covariant out T lets subtype implementations serve
 * broader settings types.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow

interface GetWarehouseSettingsUseCase<out T : WarehouseSettings> {

    operator fun invoke(uuid: String): Flow<UiState<T>>
}
