/*
 * Exposes the inventory adjustment settings as separate per-field flows and turns each toggle into
 * an edited copy of those settings. Every read flow maps the inherited warehouseSettings flow and
 * drops repeated values. Every update method passes a copy function to the inherited
 * updateSettings. Loading and saving go through the two use cases, which the factory builds on one
 * repository over SharedPreferences and a remote data source.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetInventoryAdjustmentsOdoo15SettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateInventoryAdjustmentsOdoo15SettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class InventoryAdjustmentsOdoo15SettingsViewModel(
    private val uuid: String,
    private val getInventoryAdjustmentsOdoo15SettingsUseCase: GetInventoryAdjustmentsOdoo15SettingsUseCase,
    private val updateInventoryAdjustmentsOdoo15SettingsUseCase: UpdateInventoryAdjustmentsOdoo15SettingsUseCase,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.InventoryAdjustmentsOdoo15>() {

    val hideProductsQuantity = warehouseSettings
        .map { it.hideProductsQuantity }
        .distinctUntilChanged()

    val hideApplyButton = warehouseSettings
        .map { it.hideApplyButton }
        .distinctUntilChanged()

    /**
     * Reads true whenever quantities are hidden, even if the stored flag is false; for example
     * stored startCountFromZero=false with hideProductsQuantity=true emits true.
     */
    val startCountFromZero = warehouseSettings
        .map { it.startCountFromZero || it.hideProductsQuantity }
        .distinctUntilChanged()

    val fastCount = warehouseSettings
        .map { it.fastCount }
        .distinctUntilChanged()

    /**
     * Emits false exactly when hideProductsQuantity is true, which is the case where
     * startCountFromZero is already forced to true above.
     */
    val startCountFromZeroEnable = warehouseSettings
        .map { !it.hideProductsQuantity }
        .distinctUntilChanged()

    fun updateHideProductsQuantity(hideProductsQuantity: Boolean) {
        updateSettings { settings ->
            if (hideProductsQuantity) {
                // Hiding quantities also stores startCountFromZero=true, so the stored value
                // agrees with the derived flow. Unhiding does not reset it, so after hiding and
                // then unhiding, startCountFromZero stays true.
                settings.copy(startCountFromZero = true, hideProductsQuantity = true)
            } else {
                settings.copy(hideProductsQuantity = false)
            }
        }
    }

    /**
     * This is not tied to hideProductsQuantity. Storing false while quantities are hidden is kept,
     * but startCountFromZero still emits true until quantities are shown again.
     */
    fun updateStartCountFromZero(startCountFromZero: Boolean) {
        updateSettings { settings ->
            settings.copy(startCountFromZero = startCountFromZero)
        }
    }

    fun updateHideApplyButton(hideApplyButton: Boolean) {
        updateSettings { settings ->
            settings.copy(hideApplyButton = hideApplyButton)
        }
    }

    fun updateFastCount(fastCount: Boolean) {
        updateSettings { settings ->
            settings.copy(fastCount = fastCount)
        }
    }

    /**
     * Loads the settings identified by the uuid that the factory received.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.InventoryAdjustmentsOdoo15>> =
        getInventoryAdjustmentsOdoo15SettingsUseCase(uuid)

    /**
     * Only the settings object reaches the use case; the returned flow reports the save as UiState
     * values.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.InventoryAdjustmentsOdoo15,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.InventoryAdjustmentsOdoo15>> =
        updateInventoryAdjustmentsOdoo15SettingsUseCase(settings)

    companion object {
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The unchecked cast is needed because create returns this view model whatever
                 * modelClass is asked for.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Each create call builds a new DataService and new data sources. The same
                    // localDataSource backs both the settings repository and the preferences
                    // repository.
                    val dataService = DataService()
                    val localDataSource = PreferencesLocalDataSource(sharedPreferences)
                    // One repository instance is shared by both use cases
                    val repository: OperationTypeSettingsRepository = OperationTypeSettingsRepositoryImpl(
                        preferencesLocalDataSource = localDataSource,
                        settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                    )
                    val getWarehouseSettingsUseCase = GetInventoryAdjustmentsOdoo15SettingsUseCase(
                        operationTypeSettingsRepository = repository,
                        preferencesRepository = PreferencesRepositoryImpl(
                            dataSource = localDataSource,
                        )
                    )
                    val updateWarehouseOperationsSettingsUseCase =
                        UpdateInventoryAdjustmentsOdoo15SettingsUseCase(
                            operationTypeSettingsRepository = repository
                        )

                    return InventoryAdjustmentsOdoo15SettingsViewModel(
                        uuid = uuid,
                        getInventoryAdjustmentsOdoo15SettingsUseCase = getWarehouseSettingsUseCase,
                        updateInventoryAdjustmentsOdoo15SettingsUseCase = updateWarehouseOperationsSettingsUseCase
                    ) as T
                }
            }
        }

    }

}
