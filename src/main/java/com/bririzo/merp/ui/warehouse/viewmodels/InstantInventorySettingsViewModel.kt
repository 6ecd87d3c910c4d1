/*
 * Exposes instant-inventory warehouse settings to the UI as one boolean flow per field, and saves
 * single-field changes. It extends BaseWarehouseSettingsViewModel by supplying the load and update
 * flows. It reads that base's warehouseSettings flow and warehouseSettingsValue. Each update
 * method hands a copy transform to the base's updateSettings. The companion factory builds the
 * data sources, repositories and use cases, with one SharedPreferences-backed local source shared
 * by both repositories.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.GetInstantInventorySettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateInstantInventorySettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.InstantInventory
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class InstantInventorySettingsViewModel(
    private val uuid: String,
    private val getInstantInventorySettingsUseCase: GetInstantInventorySettingsUseCase,
    private val updateInstantInventorySettingsUseCase: UpdateInstantInventorySettingsUseCase
) : BaseWarehouseSettingsViewModel<InstantInventory>() {

    /**
     * Each field flow maps the shared settings flow to one value, and distinctUntilChanged stops
     * it re-emitting when another field changes. For example, toggling lotForLocation does not
     * re-emit holdInventoryLocation.
     */
    val holdInventoryLocation = warehouseSettings
        .map { it.holdInventoryLocation }
        .distinctUntilChanged()
    val autofillInventoryLocation = warehouseSettings
        .map { it.autofillInventoryLocation }
        .distinctUntilChanged()
    val lotForLocation = warehouseSettings
        .map { it.lotForLocation }
        .distinctUntilChanged()
    val startInventoryWithOne = warehouseSettings
        .map { it.startInventoryWithOne }
        .distinctUntilChanged()
    val prohibitionOnUpdatingInventory = warehouseSettings
        .map { it.prohibitionOnUpdatingInventory }
        .distinctUntilChanged()
    val hideProductsQuantity = warehouseSettings
        .map { it.hideProductsQuantity }
        .distinctUntilChanged()
    val managePackages = warehouseSettings
        .map { it.managePackages }
        .distinctUntilChanged()
    val allowCreatingNewPackages = warehouseSettings
        .map { it.allowCreatingNewPackages }
        .distinctUntilChanged()
    /**
     * The model field is manageProductOwner, exposed here under the name manageOwner.
     */
    val manageOwner = warehouseSettings
        .map { it.manageProductOwner }
        .distinctUntilChanged()

    // Owner and package controls are only shown on v11 and higher
    val ownerButtonVisible: Flow<Boolean> = if (ErpService.getInstance().isV11AndHigher) {
        // The version check runs once, when this view model is constructed, so a later server
        // change is not picked up by an existing instance.
        warehouseSettings.map { it.isTrackingOwner }
            .distinctUntilChanged()
    } else {
        // Below v11 collectors get a single false, and nothing in this class writes to this flow.
        MutableStateFlow(false)
    }
    val packageButtonsVisible: Flow<Boolean> = if (ErpService.getInstance().isV11AndHigher) {
        warehouseSettings.map { it.isTrackingPackage }
            .distinctUntilChanged()
    } else {
        MutableStateFlow(false)
    }
    val createPackagesButtonEnabled: Flow<Boolean> = if (ErpService.getInstance().isV11AndHigher) {
        // True only when both flags are set. For example, managePackages true with
        // allowCreatingNewPackages false gives false.
        warehouseSettings.map { it.managePackages && it.allowCreatingNewPackages }
            .distinctUntilChanged()
    } else {
        // Below v11 this emits false once and completes, unlike the MutableStateFlow used by the
        // two flows above.
        flowOf(false)
    }

    override fun loadWarehouseSettings(): Flow<UiState<InstantInventory>> {
        // Loading is keyed by the uuid given to the factory.
        return getInstantInventorySettingsUseCase.invoke(uuid)
    }

    override fun updateWarehouseSettings(
        settings: InstantInventory,
        updateBatchSettings: Boolean
    ): Flow<UiState<InstantInventory>> {
        // The update use case's result flow is returned to the base class as is.
        return updateInstantInventorySettingsUseCase.invoke(settings)
    }

    fun updateHoldInventoryLocation(holdInventoryLocation: Boolean) {
        updateSettings { it.copy(holdInventoryLocation = holdInventoryLocation) }
    }

    fun updateAutofillLocation(autofillLocation: Boolean) {
        updateSettings { it.copy(autofillInventoryLocation = autofillLocation) }
    }

    fun updateLotForLocation(lotForLocation: Boolean) {
        updateSettings { it.copy(lotForLocation = lotForLocation) }
    }

    fun updateStartInventoryWithOne(startInventoryWithOne: Boolean) {
        updateSettings { it.copy(startInventoryWithOne = startInventoryWithOne) }
    }

    fun updateProhibitionOnUpdatingInventory(prohibitionOnUpdatingInventory: Boolean) {
        updateSettings { it.copy(prohibitionOnUpdatingInventory = prohibitionOnUpdatingInventory) }
    }

    fun updateHideProductsQuantity(hideProductsQuantity: Boolean) {
        updateSettings { it.copy(hideProductsQuantity = hideProductsQuantity) }
    }

    fun updateManagePackages(managePackages: Boolean) {
        // Turning managePackages off also clears allowCreatingNewPackages, but turning it back on
        // does not restore it. For example, with allow true, setting manage false makes allow
        // false. Setting manage true again leaves allow false.
        updateSettings {
            it.copy(
                managePackages = managePackages,
                allowCreatingNewPackages = it.allowCreatingNewPackages && managePackages
            )
        }
    }

    fun updateAllowCreatingNewPackages(allowCreatingNewPackages: Boolean) {
        updateSettings { it.copy(allowCreatingNewPackages = allowCreatingNewPackages) }
    }

    fun updateManageOwner(manageOwner: Boolean) {
        updateSettings { it.copy(manageProductOwner = manageOwner) }
    }

    /**
     * Stores the owner switch's state, which holds only while the server tracks owners, and
     * returns what was stored.
     */
    fun updateOwnerButton(isChecked: Boolean): Boolean {
        // When no settings are loaded yet, the null value counts as not tracking owners. For
        // example, isChecked true with isTrackingOwner false stores false and returns false, so
        // the caller can reset the switch.
        val manageOwner = isChecked && warehouseSettingsValue?.isTrackingOwner == true
        updateManageOwner(manageOwner)
        return manageOwner
    }

    companion object {
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences): ViewModelProvider.Factory {
            // Each create call builds a new graph of data sources, repositories and use cases for
            // one view model.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val dataService = DataService()
                    val localDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val remoteDataSource = SettingsRemoteDataSource(dataService)
                    val preferencesRepository = PreferencesRepositoryImpl(localDataSource)
                    // The same localDataSource instance backs both this repository and
                    // preferencesRepository, so both read the same preferences.
                    val operationTypeRepository = OperationTypeSettingsRepositoryImpl(
                        preferencesLocalDataSource = localDataSource,
                        settingsRemoteDataSource = remoteDataSource
                    )
                    // Loading needs both repositories, while saving below is given only the
                    // operation-type repository.
                    val getInstantInventorySettingsUseCase = GetInstantInventorySettingsUseCase(
                        operationTypeSettingsRepository = operationTypeRepository,
                        preferencesRepository = preferencesRepository
                    )
                    val updateInstantInventorySettingsUseCase = UpdateInstantInventorySettingsUseCase(
                        operationTypeSettingsRepository = operationTypeRepository
                    )
                    return InstantInventorySettingsViewModel(
                        uuid = uuid,
                        getInstantInventorySettingsUseCase = getInstantInventorySettingsUseCase,
                        updateInstantInventorySettingsUseCase = updateInstantInventorySettingsUseCase
                    ) as T
                }
            }
        }
    }
}
