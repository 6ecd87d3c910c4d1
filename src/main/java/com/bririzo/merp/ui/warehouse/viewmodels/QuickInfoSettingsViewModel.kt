/*
 * Holds and edits the quick-info warehouse settings for one uuid, building on a base settings view
 * model that provides the warehouseSettings flow and the updateSettings helper. Loading goes
 * through a get use case keyed by the uuid, and saving goes through an update use case that
 * receives the whole settings object. Each Boolean option has its own flow derived from
 * warehouseSettings and its own setter that passes a copy-based change to updateSettings. A
 * companion factory builds the data sources, repositories and use cases by hand and injects them.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetQuickInfoSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateQuickInfoSettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class QuickInfoSettingsViewModel(
    private val uuid: String,
    private val getQuickInfoSettingsUseCase: GetQuickInfoSettingsUseCase,
    private val updateQuickInfoSettingsUseCase: UpdateQuickInfoSettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.QuickInfo>() {

    /**
     * The uuid fixed at construction is the only input choosing which settings are loaded, so one
     * instance always serves the same record.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.QuickInfo>> {
        return getQuickInfoSettingsUseCase(uuid)
    }

    /**
     * Returns the update use case's flow of UiState for the given settings object.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.QuickInfo,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.QuickInfo>> {
        return updateQuickInfoSettingsUseCase(settings)
    }

    /**
     * Each flow emits only when its own field changes. For example, if one emission has
     * groupingQuants true and the next differs only in fastPrinting, the groupingQuants flow stays
     * silent while the fastPrinting flow emits.
     */
    val groupingQuants = warehouseSettings.map { it.groupingQuants }.distinctUntilChanged()
    val showScrapButton = warehouseSettings.map { it.showScrapButton }.distinctUntilChanged()
    val hideProductsQuantity = warehouseSettings.map { it.hideProductsQuantity }.distinctUntilChanged()
    val fastPrinting = warehouseSettings.map { it.fastPrinting }.distinctUntilChanged()
    val showRelocateButton = warehouseSettings.map { it.showRelocateButton }.distinctUntilChanged()

    /**
     * The lambda copies the current settings with one field replaced, so every other option keeps
     * its present value.
     */
    fun updateGroupingQuants(groupingQuants: Boolean) {
        updateSettings {
            it.copy(groupingQuants = groupingQuants)
        }
    }

    fun updateShowScrapButton(showScrapButton: Boolean) {
        updateSettings {
            it.copy(showScrapButton = showScrapButton)
        }
    }

    fun updateHideProductsQuantityButton(hideProductsQuantity: Boolean) {
        updateSettings {
            it.copy(hideProductsQuantity = hideProductsQuantity)
        }
    }

    fun updateFastPrintingButton(fastPrinting: Boolean) {
        updateSettings {
            it.copy(fastPrinting = fastPrinting)
        }
    }

    fun updateShowRelocateButton(showRelocateButton: Boolean) {
        updateSettings {
            it.copy(showRelocateButton = showRelocateButton)
        }
    }

    companion object {
        /**
         * The sharedPreferences argument backs the local data source, and the uuid goes straight
         * to the view model.
         */
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // A new DataService and the full dependency chain are built on every create
                    // call. The single PreferencesLocalDataSource is shared by both repositories.
                    val dataService = DataService()
                    val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                    val preferencesRepository = PreferencesRepositoryImpl(preferencesLocalDataSource)
                    val operationTypeSettingsRepository = OperationTypeSettingsRepositoryImpl(
                        preferencesLocalDataSource, settingsRemoteDataSource
                    )
                    val getQuickInfoSettingsUseCase =
                        GetQuickInfoSettingsUseCase(operationTypeSettingsRepository, preferencesRepository)
                    val updateQuickInfoSettingsUseCase =
                        UpdateQuickInfoSettingsUseCase(operationTypeSettingsRepository)
                    // The cast is unchecked, and this instance is returned whatever modelClass was
                    // requested.
                    return QuickInfoSettingsViewModel(
                        uuid,
                        getQuickInfoSettingsUseCase,
                        updateQuickInfoSettingsUseCase
                    ) as T
                }
            }
        }
    }
}
