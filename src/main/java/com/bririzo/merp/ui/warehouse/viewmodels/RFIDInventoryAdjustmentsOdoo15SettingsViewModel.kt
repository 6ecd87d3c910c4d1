/*
 * Builds the state of a settings screen with three boolean options. A factory wires
 * SharedPreferences and a remote data service into two repositories and two use cases. The view
 * model exposes each option as its own flow, derived from the base class's settings flow. Each
 * toggle method passes the base class a function that copies the current settings with one option
 * changed. The load and update overrides delegate to the get use case (with the uuid) and to the
 * update use case.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetRFIDInventoryAdjustmentsOdoo15SettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateRFIDInventoryAdjustmentsOdoo15SettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.RFIDInventoryAdjustmentsOdoo15
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class RFIDInventoryAdjustmentsOdoo15SettingsViewModel(
    private val uuid: String,
    private val getRFIDSettingsUseCase: GetRFIDInventoryAdjustmentsOdoo15SettingsUseCase,
    private val updateRFIDInventoryAdjustmentsSettingsUseCase: UpdateRFIDInventoryAdjustmentsOdoo15SettingsUseCase
) : BaseWarehouseSettingsViewModel<RFIDInventoryAdjustmentsOdoo15>() {

    companion object {
        /**
         * Each call to create builds a new object graph. Both repositories share one
         * PreferencesLocalDataSource over the given SharedPreferences, and the get and update use
         * cases share one operation-type repository.
         */
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create ignores modelClass and always returns this view
            // model type, so asking for another class fails only where the caller uses the result.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val dataService = DataService()
                val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
                val settingsRemoteDataSource = SettingsRemoteDataSource(dataService)
                val operationTypeRepository = OperationTypeSettingsRepositoryImpl(
                    preferencesLocalDataSource,
                    settingsRemoteDataSource
                )
                val preferencesRepository = PreferencesRepositoryImpl(preferencesLocalDataSource)
                return RFIDInventoryAdjustmentsOdoo15SettingsViewModel(
                    uuid = uuid,
                    getRFIDSettingsUseCase = GetRFIDInventoryAdjustmentsOdoo15SettingsUseCase(
                        operationTypeRepository,
                        preferencesRepository
                    ),
                    updateRFIDInventoryAdjustmentsSettingsUseCase = UpdateRFIDInventoryAdjustmentsOdoo15SettingsUseCase(
                        operationTypeRepository
                    )
                ) as T
            }
        }
    }

    /**
     * Each flow projects one field and applies distinctUntilChanged, so collectors are notified
     * only when that field changes, not when another setting changes.
     */
    val hideProductsQuantity: Flow<Boolean> =
        warehouseSettings.map { it.hideProductsQuantity }.distinctUntilChanged()
    val hideApplyButton: Flow<Boolean> =
        warehouseSettings.map { it.hideApplyButton }.distinctUntilChanged()
    val applyAllLinesAutomatically: Flow<Boolean> =
        warehouseSettings.map { it.applyAllLinesAutomatically }.distinctUntilChanged()

    /**
     * The lambda gets the current settings and returns a copy with only this option replaced, so
     * the other two options keep their values.
     */
    fun updateHideProductsQuantity(hideProductsQuantity: Boolean) {
        updateSettings {
            it.copy(hideProductsQuantity = hideProductsQuantity)
        }
    }

    fun updateHideApplyButton(hideApplyButton: Boolean) {
        updateSettings {
            it.copy(hideApplyButton = hideApplyButton)
        }
    }

    fun updateApplyAllLinesAutomaticallyButton(applyAllLinesAutomatically: Boolean) {
        updateSettings {
            it.copy(applyAllLinesAutomatically = applyAllLinesAutomatically)
        }
    }

    /**
     * The uuid supplied to the factory is passed only to the get use case.
     */
    override fun loadWarehouseSettings(): Flow<UiState<RFIDInventoryAdjustmentsOdoo15>> =
        getRFIDSettingsUseCase(uuid)

    /**
     * The update use case receives only the settings object, and its flow is returned unchanged.
     */
    override fun updateWarehouseSettings(
        settings: RFIDInventoryAdjustmentsOdoo15,
        updateBatchSettings: Boolean
    ): Flow<UiState<RFIDInventoryAdjustmentsOdoo15>> =
        updateRFIDInventoryAdjustmentsSettingsUseCase(settings)
}
