/*
 * Supplies order-recheck warehouse settings to a settings screen. Loading and saving go to two use
 * cases that the base settings view model calls, and the blind-recheck flag is exposed as its own
 * stream. The companion factory builds the dependency chain: a remote data service and a
 * SharedPreferences-backed local source feed two repositories, and those repositories feed the get
 * and update use cases.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetOrderRecheckSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateOrderRecheckSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseSettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The uuid is used only when loading; saving passes just the settings object to the update use
 * case.
 */
class OrderRecheckSettingsViewModel(
    private val uuid: String,
    private val getWarehouseSettingsUseCase: GetWarehouseSettingsUseCase<WarehouseSettings.OrderRecheck>,
    private val updateSettingsUseCase: UpdateWarehouseSettingsUseCase<WarehouseSettings.OrderRecheck>,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.OrderRecheck>(
) {

    /**
     * The use case's flow is returned directly, so every UiState it emits reaches the base class
     * unchanged.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.OrderRecheck>> {
        return getWarehouseSettingsUseCase(uuid)
    }

    override fun updateWarehouseSettings(
        settings: WarehouseSettings.OrderRecheck,
        updateBatchSettings: Boolean,
    ): Flow<UiState<WarehouseSettings.OrderRecheck>> {
        return updateSettingsUseCase(settings)
    }

    /**
     * Only blindRecheck is replaced in a copy of the current settings, which the base class's
     * updateSettings then handles, so every other field keeps its current value.
     */
    fun updateBlindRecheck(blindRecheck: Boolean) {
        updateSettings {
            it.copy(blindRecheck = blindRecheck)
        }
    }

    /**
     * Because of distinctUntilChanged, settings emissions with blindRecheck true, true, false
     * yield only true and then false.
     */
    val isBlindRecheck =
        warehouseSettings.map { it.blindRecheck }.distinctUntilChanged()

    companion object {
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val dataService = DataService()
                    // One local source instance is shared by both repositories, so they read and
                    // write the same SharedPreferences.
                    val settingsLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                    val preferencesRepository = PreferencesRepositoryImpl(settingsLocalDataSource)

                    val backendSettingsRepository = OperationTypeSettingsRepositoryImpl(
                        settingsLocalDataSource,
                        settingsRemoteDataSource
                    )

                    val getWarehouseSettingsUseCase = GetOrderRecheckSettingsUseCase(
                        backendSettingsRepository,
                        preferencesRepository
                    )

                    val updateSettingsUseCase = UpdateOrderRecheckSettingsUseCase(
                        backendSettingsRepository
                    )
                    // The fully wired view model is returned cast to the requested type T.
                    return OrderRecheckSettingsViewModel(
                        uuid,
                        getWarehouseSettingsUseCase,
                        updateSettingsUseCase,
                    ) as T
                }
            }
        }
    }
}
