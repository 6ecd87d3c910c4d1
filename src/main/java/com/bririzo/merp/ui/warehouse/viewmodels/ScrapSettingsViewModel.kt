/*
 * Backs the scrap settings screen: it loads scrap settings for one uuid through a get use case and
 * writes edits back through an update use case. Its flows are derived from the base class's
 * warehouseSettings stream. The package and owner visibility flows follow the tracking flags only
 * when the ERP service reports version 11 or higher, and are fixed at false otherwise. The
 * companion factory builds the data sources, repositories and use cases from a SharedPreferences
 * instance.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.GetScrapSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateScrapSettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ScrapSettingsViewModel(
    private val uuid: String,
    private val getScrapSettingsUseCase: GetScrapSettingsUseCase,
    private val updateScrapSettingsUseCase: UpdateScrapSettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Scrap>() {

    /**
     * distinctUntilChanged stops re-emission when some other settings field changes but this flag
     * stays the same.
     */
    val managePackages: Flow<Boolean> = warehouseSettings
        .map { it.managePackages }
        .distinctUntilChanged()

    val manageOwner: Flow<Boolean> = warehouseSettings
        .map { it.manageProductOwner }
        .distinctUntilChanged()

    val packageVisible: Flow<Boolean> =
        if (ErpService.getInstance().isV11AndHigher) {
            warehouseSettings
                .map { it.isTrackingPackage }
                .distinctUntilChanged()
        } else {
            // On older servers the package controls stay hidden, whatever isTrackingPackage holds.
            MutableStateFlow(false)
        }

    val ownerVisible: Flow<Boolean> =
        if (ErpService.getInstance().isV11AndHigher) {
            warehouseSettings
                .map { it.isTrackingOwner }
                .distinctUntilChanged()
        } else {
            MutableStateFlow(false)
        }

    /**
     * The uuid captured at construction selects which settings the use case loads.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Scrap>> {
        return getScrapSettingsUseCase.invoke(uuid)
    }

    override fun updateWarehouseSettings(
        settings: WarehouseSettings.Scrap,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.Scrap>> {
        return updateScrapSettingsUseCase.invoke(settings)
    }

    fun updateManagePackages(managePackages: Boolean) {
        // copy replaces only managePackages and keeps every other field of the current settings.
        updateSettings { settings -> settings.copy(managePackages = managePackages) }
    }

    fun updateManageOwner(manageOwner: Boolean) {
        updateSettings { settings -> settings.copy(manageProductOwner = manageOwner) }
    }

    companion object {
        /**
         * Each create call builds a new dependency graph, and both repositories share one
         * PreferencesLocalDataSource.
         */
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val remoteDataSource = DataService()
                val prefsLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                val settingsRemoteDataSource = SettingsRemoteDataSource(remoteDataSource)
                val prefsRepo = PreferencesRepositoryImpl(prefsLocalDataSource)
                val opSettingsRepo = OperationTypeSettingsRepositoryImpl(prefsLocalDataSource, settingsRemoteDataSource)

                val getScrapSettingsUseCase = GetScrapSettingsUseCase(opSettingsRepo, prefsRepo)
                val updateScrapSettingsUseCase = UpdateScrapSettingsUseCase(opSettingsRepo)
                // The cast is unchecked, so this factory must only be asked for
                // ScrapSettingsViewModel.
                return ScrapSettingsViewModel(uuid, getScrapSettingsUseCase, updateScrapSettingsUseCase) as T
            }
        }
    }
}
