/*
 * Exposes the packing settings keyed by uuid as separate boolean flows and lets the UI change each
 * flag. Loading and saving go through two use cases plugged into the base class's hooks. The
 * derived flows build on the base class's warehouseSettings, and the setters build on its
 * updateSettings. Each setter copies the current settings with one field changed and hands the
 * copy back. The companion factory builds the whole graph of data sources, repositories and use
 * cases by hand, because the view model takes constructor arguments.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetPackingSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackingSettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class PackingSettingsViewModel(
    private val uuid: String,
    private val getPackingSettingsUseCase: GetPackingSettingsUseCase,
    private val updatePackingSettingsUseCase: UpdatePackingSettingsUseCase,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Packing>() {
    /**
     * Loading hook for the base class: it delegates to the get use case with the uuid this
     * instance was created with, so the uuid decides which settings are read.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Packing>> {
        return getPackingSettingsUseCase(uuid)
    }

    /**
     * Saving hook: only the settings object reaches the update use case, and updateBatchSettings
     * is not passed on. The resulting flow is returned unchanged, so any loading or error states
     * come from the use case.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.Packing,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.Packing>> {
        return updatePackingSettingsUseCase(settings)
    }

    /**
     * Each property projects one field out of the full settings flow. distinctUntilChanged drops
     * repeated values, so a collector hears only about its own field. For example, toggling
     * groupLines from false to true emits on groupLines but not on enableOverflow, whose value
     * stayed the same.
     */
    val enableOverflow = warehouseSettings
        .map { settings -> settings.enableOverflow }.distinctUntilChanged()
    val allowValidateLess = warehouseSettings
        .map { settings -> settings.allowValidateLess }.distinctUntilChanged()
    val allowManualEditing = warehouseSettings
        .map { settings -> settings.allowManualEditing }.distinctUntilChanged()
    val useDefaultPackageName = warehouseSettings
        .map { settings -> settings.useDefaultPackageName }.distinctUntilChanged()
    val packAllItems = warehouseSettings
        .map { settings -> settings.packAllItems }.distinctUntilChanged()
    val checkShippingInformation = warehouseSettings
        .map { settings -> settings.checkShippingInformation }.distinctUntilChanged()
    val groupLines = warehouseSettings
        .map { settings -> settings.groupLines }.distinctUntilChanged()
    val confirmSourcePackage = warehouseSettings
        .map { settings -> settings.confirmSourcePackage }.distinctUntilChanged()
    val confirmItemsBeforePacking = warehouseSettings
        .map { settings -> settings.confirmItemsBeforePacking }.distinctUntilChanged()

    /**
     * Every setter follows this pattern: the lambda receives the current settings and returns a
     * data-class copy with a single field replaced. Other fields therefore keep whatever value
     * updateSettings hands in.
     */
    fun updateEnableOverflow(enableOverflow: Boolean) {
        updateSettings { settings ->
            settings.copy(enableOverflow = enableOverflow)
        }
    }

    fun updateAllowValidateLess(allowValidateLess: Boolean) {
        updateSettings { settings ->
            settings.copy(allowValidateLess = allowValidateLess)
        }
    }

    fun updateAllowManualEditing(allowManualEditing: Boolean) {
        updateSettings { settings ->
            settings.copy(allowManualEditing = allowManualEditing)
        }
    }

    fun updateUseDefaultPackageName(useDefaultPackageName: Boolean) {
        updateSettings { settings ->
            settings.copy(useDefaultPackageName = useDefaultPackageName)
        }
    }

    fun updatePackAllItems(packAllItems: Boolean) {
        updateSettings { settings ->
            settings.copy(packAllItems = packAllItems)
        }
    }

    fun updateCheckShippingInformation(checkShippingInformation: Boolean) {
        updateSettings { settings ->
            settings.copy(checkShippingInformation = checkShippingInformation)
        }
    }

    fun updateGroupLines(groupLines: Boolean) {
        updateSettings { settings ->
            settings.copy(groupLines = groupLines)
        }
    }

    fun updateConfirmSourcePackage(confirmSourcePackage: Boolean) {
        updateSettings { settings ->
            settings.copy(confirmSourcePackage = confirmSourcePackage)
        }
    }

    fun updateConfirmItemsBeforePacking(confirmItemsBeforePacking: Boolean) {
        updateSettings { settings ->
            settings.copy(confirmItemsBeforePacking = confirmItemsBeforePacking)
        }
    }

    companion object {
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences,
        ): ViewModelProvider.Factory {
            // A fresh DataService and dependency graph are built on each create call. The cast is
            // unchecked, and a PackingSettingsViewModel is returned whatever modelClass is
            // requested.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val dataService: DataService = DataService()
                    // One PreferencesLocalDataSource instance backs both repositories, so both
                    // read and write the same SharedPreferences.
                    val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val remoteDataSource = SettingsRemoteDataSource(dataService = dataService)
                    val preferencesRepository: PreferencesRepository =
                        PreferencesRepositoryImpl(dataSource = preferencesLocalDataSource)
                    // This repository combines local preferences with the remote settings source.
                    // The same instance is handed to both use cases below, so loading and saving
                    // share it.
                    val operationTypeSettingsRepository: OperationTypeSettingsRepository =
                        OperationTypeSettingsRepositoryImpl(
                            preferencesLocalDataSource = preferencesLocalDataSource,
                            settingsRemoteDataSource = remoteDataSource
                        )
                    // Loading also needs the plain preferences repository, while updating needs
                    // only the operation-type repository.
                    val getPackingSettingsUseCase: GetPackingSettingsUseCase =
                        GetPackingSettingsUseCase(
                            operationTypeSettingsRepository = operationTypeSettingsRepository,
                            preferencesRepository = preferencesRepository,
                        )
                    val updatePackingSettingsUseCase =
                        UpdatePackingSettingsUseCase(operationTypeSettingsRepository = operationTypeSettingsRepository)
                    return PackingSettingsViewModel(
                        uuid = uuid,
                        getPackingSettingsUseCase = getPackingSettingsUseCase,
                        updatePackingSettingsUseCase = updatePackingSettingsUseCase
                    ) as T
                }
            }
        }
    }
    /**
     * This is a mutable public property that starts as null and is not set anywhere in this class.
     */
    var initialGroupedLinesValue: Boolean? = null
}
