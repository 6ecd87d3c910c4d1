/*
 * Builds a WarehouseSettingsViewModel with its whole dependency graph for ViewModelProvider. The
 * constructor holds the screen-specific arguments and the SharedPreferences. create wires a local
 * preferences source and a remote source over a new DataService into two repositories, then hands
 * them to four get and four update use cases. The get use cases take both repositories, the update
 * ones only the operation type settings repository.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetClusterPickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseOperationsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWavePickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateClusterPickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePickingWaveSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseOperationsSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWavePickingSettingsUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

class WarehouseSettingsViewModelFactory(
    private val sharedPreferences: SharedPreferences,
    private val uuid: String,
    private val stockPickingType: StockPickingType,
    private val stockPickingZone: StockPickingZone,
    private val isFromBatchList: Boolean,
    private val isVBInstalled: Boolean,
    private val warehouse: Warehouse
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked: every call returns a WarehouseSettingsViewModel cast unchecked
     * to T, so callers must only request that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A fresh DataService is made on each create call; only the remote settings source uses
        // it.
        val dataService = DataService()
        // This single instance is shared by both repositories, so both are built on the same
        // SharedPreferences.
        val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
        val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)

        val preferencesRepository = PreferencesRepositoryImpl(preferencesLocalDataSource)
        val settingsRepository = OperationTypeSettingsRepositoryImpl(
            preferencesLocalDataSource,
            settingsRemoteDataSource
        )

        // Named arguments end at warehouse; the use cases after it are passed by position, so
        // their order must match the constructor's parameter order.
        return WarehouseSettingsViewModel(
            uuid = uuid,
            stockPickingType = stockPickingType,
            stockPickingZone = stockPickingZone,
            isFromBatchList = isFromBatchList,
            isVBInstalled = isVBInstalled,
            warehouse = warehouse,
            GetWarehouseOperationsSettingsUseCase(settingsRepository, preferencesRepository),
            GetWavePickingSettingsUseCase(settingsRepository, preferencesRepository),
            GetPickingWaveSettingsUseCase(settingsRepository, preferencesRepository),
            GetClusterPickingSettingsUseCase(settingsRepository, preferencesRepository),
            UpdateWarehouseOperationsSettingsUseCase(settingsRepository),
            UpdateWavePickingSettingsUseCase(settingsRepository),
            UpdatePickingWaveSettingsUseCase(settingsRepository),
            UpdateClusterPickingSettingsUseCase(settingsRepository),
        ) as T
    }
}
