/*
 * Presents the inventory-adjustment warehouse settings for one uuid to the UI, building on
 * BaseWarehouseSettingsViewModel. The two use cases back the base class's load and update hooks.
 * Four flows derived from warehouseSettings expose one flag each, and four update methods each
 * change one flag through updateSettings. The companion factory builds the data sources,
 * repositories and use cases from SharedPreferences and a new DataService, so instances are
 * created through ViewModelProvider with that factory.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetInventoryAdjustmentsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateInventoryAdjustmentsSettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class InventoryAdjustmentsSettingsViewModel(
    private val uuid: String,
    private val getInventoryAdjustmentsSettingsUseCase: GetInventoryAdjustmentsSettingsUseCase,
    private val updateInventoryAdjustmentsSettingsUseCase: UpdateInventoryAdjustmentsSettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.InventoryAdjustments>() {

    /**
     * Settings are fetched by uuid, so this view model reads only the record given to the factory.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.InventoryAdjustments>> {
        return getInventoryAdjustmentsSettingsUseCase(uuid)
    }

    /**
     * The save goes through the update use case, which receives only the settings object, and its
     * flow of UiState is returned to the base class.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.InventoryAdjustments,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.InventoryAdjustments>> {
        return updateInventoryAdjustmentsSettingsUseCase(settings)
    }

    // Convenience flows
    val showInventoryLine = warehouseSettings
        .map { it.showInventoryLine }
        .distinctUntilChanged()

    /**
     * Because of distinctUntilChanged, a collector of this flow sees a new value only when
     * confirmLot itself changes, not when a different flag is saved.
     */
    val confirmLot = warehouseSettings
        .map { it.confirmLot }
        .distinctUntilChanged()

    val blindInventory = warehouseSettings
        .map { it.blindInventory }
        .distinctUntilChanged()

    val setQtyToZero = warehouseSettings
        .map { it.setQtyToZero }
        .distinctUntilChanged()

    // Update functions for each setting
    fun updateShowInventoryLine(showInventoryLine: Boolean) {
        // The lambda receives the current settings and returns a copy with only this flag
        // replaced, leaving the other three flags as they were.
        updateSettings { it.copy(showInventoryLine = showInventoryLine) }
    }

    fun updateConfirmLot(confirmLot: Boolean) {
        updateSettings { it.copy(confirmLot = confirmLot) }
    }

    fun updateBlindInventory(blindInventory: Boolean) {
        updateSettings { it.copy(blindInventory = blindInventory) }
    }

    fun updateSetQtyToZero(setQtyToZero: Boolean) {
        updateSettings { it.copy(setQtyToZero = setQtyToZero) }
    }

    companion object {
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences,
        ) = object : ViewModelProvider.Factory {
            // Each call builds its own DataService and data sources, and one
            // PreferencesLocalDataSource instance is shared by both repositories.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val dataService = DataService()
                val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                val repository = OperationTypeSettingsRepositoryImpl(
                    preferencesLocalDataSource,
                    settingsRemoteDataSource
                )
                val preferencesRepository = PreferencesRepositoryImpl(preferencesLocalDataSource)

                // Loading draws on both the settings repository and the preferences repository,
                // while the update use case below uses only the settings repository.
                val getInventoryAdjustmentsSettingsUseCase = GetInventoryAdjustmentsSettingsUseCase(
                    repository,
                    preferencesRepository
                )
                val updateInventoryAdjustmentsSettingsUseCase = UpdateInventoryAdjustmentsSettingsUseCase(
                    repository
                )

                // The built view model is cast to the requested type T and returned.
                return InventoryAdjustmentsSettingsViewModel(
                    uuid = uuid,
                    getInventoryAdjustmentsSettingsUseCase = getInventoryAdjustmentsSettingsUseCase,
                    updateInventoryAdjustmentsSettingsUseCase = updateInventoryAdjustmentsSettingsUseCase
                ) as T
            }
        }
    }
}
