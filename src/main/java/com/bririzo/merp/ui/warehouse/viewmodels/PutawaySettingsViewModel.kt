/*
 * Presents a warehouse's putaway settings to the UI as separate boolean flows derived from the
 * base view model's warehouseSettings stream, and turns each UI toggle into a modified copy handed
 * to updateSettings. The two overrides supply the base class with the load flow, keyed by uuid,
 * and the save flow, each delegated to a use case. The companion factory builds the object graph
 * by hand: a single local preferences source over the given SharedPreferences feeds both
 * repositories, and a fresh DataService backs the remote source.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.GetPutawaySettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePutawaySettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PutawaySettingsViewModel(
    private val uuid: String,
    private val getPutawaySettingsUseCase: GetPutawaySettingsUseCase,
    private val updatePutawaySettingsUseCase: UpdatePutawaySettingsUseCase,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Putaway>() {
    /**
     * distinctUntilChanged means collectors see a new value only when this flag changes, so saving
     * a change to managePackages does not re-emit setAutoValidate.
     */
    val setAutoValidate = warehouseSettings
        .map { it.setAutoValidate }
        .distinctUntilChanged()

    val managePackages = warehouseSettings
        .map { it.managePackages }
        .distinctUntilChanged()

    /**
     * The server version is checked once, when the view model is built; on versions before 11 the
     * toggle stays hidden whatever the settings say, otherwise it follows isTrackingPackage.
     */
    val managePackagesVisible = if (ErpService.getInstance().isV11AndHigher) {
        warehouseSettings
            .map { it.isTrackingPackage }
            .distinctUntilChanged()
    } else {
        // A constant false, typed with the other branch as a Flow of Boolean.
        MutableStateFlow(false)
    }

    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Putaway>> =
        getPutawaySettingsUseCase(uuid)

    /**
     * updateBatchSettings is not passed on, and uuid is not sent either; only the settings object
     * reaches the use case.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.Putaway,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.Putaway>> =
        updatePutawaySettingsUseCase(settings)

    /**
     * copy keeps every other field of the current settings, so only this flag changes in what is
     * saved.
     */
    fun updateSetAutoValidate(setAutoValidate: Boolean) {
        updateSettings { it.copy(setAutoValidate = setAutoValidate) }
    }

    fun updateManagePackages(managePackages: Boolean) {
        updateSettings { it.copy(managePackages = managePackages) }
    }

    companion object {
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences) =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val dataService = DataService()
                    // The same instance goes to both repositories, so they read and write one
                    // SharedPreferences.
                    val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                    val preferencesRepository: PreferencesRepository = PreferencesRepositoryImpl(
                        dataSource = preferencesLocalDataSource
                    )
                    val operationTypeSettingsRepository: OperationTypeSettingsRepository = OperationTypeSettingsRepositoryImpl(
                        preferencesLocalDataSource = preferencesLocalDataSource,
                        settingsRemoteDataSource = settingsRemoteDataSource
                    )
                    val getPutawaySettingsUseCase = GetPutawaySettingsUseCase(
                        operationTypeSettingsRepository = operationTypeSettingsRepository,
                        preferencesRepository = preferencesRepository
                    )
                    val updatePutawaySettingsUseCase = UpdatePutawaySettingsUseCase(
                        operationTypeSettingsRepository = operationTypeSettingsRepository
                    )
                    return PutawaySettingsViewModel(
                        uuid = uuid,
                        getPutawaySettingsUseCase = getPutawaySettingsUseCase,
                        updatePutawaySettingsUseCase = updatePutawaySettingsUseCase
                    ) as T
                }
            }
    }
}
