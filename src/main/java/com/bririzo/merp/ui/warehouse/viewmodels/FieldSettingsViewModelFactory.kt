/*
 * Builds a FieldSettingsViewModel and its whole dependency chain on each create call. A
 * preferences data source and a remote settings data source feed two repositories. These
 * repositories back four getter use cases and four updater use cases, one pair per settings area.
 * The values given to the factory's constructor go straight to the view model. Nothing is cached
 * between calls, so every view model gets its own data service, data sources and repositories.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetClusterPickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseOperationsFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWavePickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateClusterPickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePickingWaveFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseOperationsFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWavePickingFieldsSettingsUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

class FieldSettingsViewModelFactory(
    private val sharedPreferences: SharedPreferences,
    private val uuid: String,
    private val operationType: StockPickingType,
    private val stockPickingZone: StockPickingZone,
    private val useSettingsFromOperationType: Boolean,
    private val isVBInstalled: Boolean,
) : ViewModelProvider.Factory {
    /**
     * The unchecked cast is needed because the method must return the generic T while it always
     * builds a FieldSettingsViewModel; modelClass itself is not consulted.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A new DataService is made per call and reaches the view model only through the remote
        // data source and the operation type repository.
        val dataService = DataService()
        // Both repositories below share this one local data source, so preference reads and writes
        // from either go through the same SharedPreferences object.
        val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
        val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)

        val preferencesRepository: PreferencesRepository =
            PreferencesRepositoryImpl(preferencesLocalDataSource)
        val operationTypeSettingsRepository: OperationTypeSettingsRepository =
            OperationTypeSettingsRepositoryImpl(
                preferencesLocalDataSource,
                settingsRemoteDataSource
            )

        // Each getter use case takes both repositories, while each updater below takes only the
        // operation type repository.
        val getWarehouseOperationsFieldsSettingsUseCase = GetWarehouseOperationsFieldsSettingsUseCase(
            operationTypeSettingsRepository,
            preferencesRepository,
        )
        val getClusterPickingFieldsSettingsUseCase = GetClusterPickingFieldsSettingsUseCase(
            operationTypeSettingsRepository,
            preferencesRepository,
        )
        val getPickingWaveFieldsSettingsUseCase = GetPickingWaveFieldsSettingsUseCase(
            operationTypeSettingsRepository,
            preferencesRepository,
        )
        val getWavePickingFieldsSettingsUseCase = GetWavePickingFieldsSettingsUseCase(
            operationTypeSettingsRepository,
            preferencesRepository,
        )

        val updateWarehouseOperationsFieldsSettingsUseCase =
            UpdateWarehouseOperationsFieldsSettingsUseCase(operationTypeSettingsRepository)
        val updateClusterPickingFieldsSettingsUseCase =
            UpdateClusterPickingFieldsSettingsUseCase(operationTypeSettingsRepository)
        val updatePickingWaveFieldsSettingsUseCase =
            UpdatePickingWaveFieldsSettingsUseCase(operationTypeSettingsRepository)
        val updateWavePickingFieldsSettingsUseCase =
            UpdateWavePickingFieldsSettingsUseCase(operationTypeSettingsRepository)

        // Arguments are positional and follow the view model constructor's order (wave picking,
        // picking wave, cluster), which differs from the order the use cases are created above.
        return FieldSettingsViewModel(
            uuid,
            operationType,
            stockPickingZone,
            useSettingsFromOperationType,
            isVBInstalled,
            getWarehouseOperationsFieldsSettingsUseCase,
            getWavePickingFieldsSettingsUseCase,
            getPickingWaveFieldsSettingsUseCase,
            getClusterPickingFieldsSettingsUseCase,
            updateWarehouseOperationsFieldsSettingsUseCase,
            updateWavePickingFieldsSettingsUseCase,
            updatePickingWaveFieldsSettingsUseCase,
            updateClusterPickingFieldsSettingsUseCase,
        ) as T
    }
}
