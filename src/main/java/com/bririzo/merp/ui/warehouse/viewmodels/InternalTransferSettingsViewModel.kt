/*
 * Holds the internal transfer settings for one operation type, identified by uuid. It exposes them
 * as separate flows, each derived from the inherited warehouseSettings flow. Each UI change
 * becomes a copied settings object handed to the inherited updateSettings. Loading and saving go
 * through the two use cases, which the factory builds over one preferences data source and one
 * remote settings data source. Some fields are tied together: turning package management off also
 * clears package creation, and on servers at version 11 or higher, enabling multiple-product moves
 * clears holding the destination location.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.GetInternalTransferSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateInternalTransferSettingsUseCase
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

class InternalTransferSettingsViewModel(
    private val uuid: String,
    private val getInternalTransferSettingsUseCase: GetInternalTransferSettingsUseCase,
    private val updateInternalTransferSettingsUseCase: UpdateInternalTransferSettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.InternalTransfers>() {

    /**
     * Each of these flows reads one field and uses distinctUntilChanged to drop repeated values,
     * so editing an unrelated field does not re-emit here.
     */
    val moveMultipleItems =
        warehouseSettings.map { it.moveMultipleProducts }.distinctUntilChanged()
    val holdSourceLocation =
        warehouseSettings.map { it.holdSourceLocation }.distinctUntilChanged()
    val holdDestinationLocation =
        warehouseSettings.map { it.holdDestinationLocation }.distinctUntilChanged()
    val applySourceLocation =
        warehouseSettings.map { it.applySourceLocation }.distinctUntilChanged()
    val allowMoveMore =
        warehouseSettings.map { it.allowMoveMore }.distinctUntilChanged()
    val lotForLocation =
        warehouseSettings.map { it.lotForLocation }.distinctUntilChanged()
    /**
     * Unlike its neighbours this carries saveTransferAfterExit, a String rather than a Boolean,
     * and updateAskSaveInternalTransfer is its writer.
     */
    val askInternalTransfer =
        warehouseSettings.map { it.saveTransferAfterExit }.distinctUntilChanged()
    val autofillItemQuantity =
        warehouseSettings.map { it.autofillItemQuantity }.distinctUntilChanged()
    val managePackages =
        warehouseSettings.map { it.managePackages }.distinctUntilChanged()
    val allowCreatingNewPackages =
        warehouseSettings.map { it.allowCreatingNewPackages }.distinctUntilChanged()
    val manageProductOwner =
        warehouseSettings.map { it.manageProductOwner }.distinctUntilChanged()

    // Only shown on server version 10 and higher
    val packageButtonsVisible =
        if (ErpService.getInstance().isV10AndHigher) warehouseSettings.map { it.managePackages }.distinctUntilChanged() else MutableStateFlow(false)

    // Only shown on server version 11 and higher
    val ownerButtonVisible =
        if (ErpService.getInstance().isV11AndHigher) warehouseSettings.map { it.manageProductOwner }.distinctUntilChanged() else MutableStateFlow(false)

    /**
     * Emits true only when both flags are set; for example, managePackages false with
     * allowCreatingNewPackages true yields false.
     */
    val createPackagesButtonEnabled =
        warehouseSettings.map { it.managePackages && it.allowCreatingNewPackages }.distinctUntilChanged()

    /**
     * On version 11+ servers this reads false whenever moveMultipleProducts is true, whatever the
     * stored flag says. On older servers it simply mirrors holdDestinationLocation. The version
     * check runs again on every emission.
     */
    val holdDestinationLocationEnabled = warehouseSettings.map {
        (!ErpService.getInstance().isV11AndHigher || !it.moveMultipleProducts) && it.holdDestinationLocation
    }.distinctUntilChanged()

    /**
     * Loading is keyed by the uuid given at construction.
     */
    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.InternalTransfers>> =
        getInternalTransferSettingsUseCase.invoke(uuid)

    /**
     * Only the settings object is passed on to the update use case.
     */
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.InternalTransfers,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.InternalTransfers>> = updateInternalTransferSettingsUseCase.invoke(settings)

    /**
     * Trace: on a version 11+ server, checked true forces holdDestinationLocation to false, while
     * checked false keeps its previous value. On older servers holdDestinationLocation is never
     * changed here.
     */
    fun updateMoveMultipleItems(checked: Boolean) {
        updateSettings {
            it.copy(
                moveMultipleProducts = checked,
                holdDestinationLocation = (!ErpService.getInstance().isV11AndHigher || !checked)
                        && it.holdDestinationLocation
            )
        }
    }

    fun updateHoldSourceLocation(checked: Boolean) {
        updateSettings {
            it.copy(holdSourceLocation = checked)
        }
    }

    /**
     * Sets the stored flag directly without checking moveMultipleProducts;
     * holdDestinationLocationEnabled still masks it on version 11+ servers.
     */
    fun updateHoldDestinationLocation(checked: Boolean) {
        updateSettings {
            it.copy(holdDestinationLocation = checked)
        }
    }

    fun updateApplySourceLocation(checked: Boolean) {
        updateSettings {
            it.copy(applySourceLocation = checked)
        }
    }

    fun updateAllowMoveMore(checked: Boolean) {
        updateSettings {
            it.copy(allowMoveMore = checked)
        }
    }

    fun updateLotForLocation(checked: Boolean) {
        updateSettings {
            it.copy(lotForLocation = checked)
        }
    }

    fun updateAskSaveInternalTransfer(value: String) {
        updateSettings {
            it.copy(saveTransferAfterExit = value)
        }
    }

    fun updateAutofillItemQuantity(value: Boolean) {
        updateSettings {
            it.copy(autofillItemQuantity = value)
        }
    }

    /**
     * Turning packages off also clears allowCreatingNewPackages. Turning them on keeps its earlier
     * value, so creation can never stay on while package management is off.
     */
    fun updateManagePackages(checked: Boolean) {
        updateSettings {
            it.copy(
                managePackages = checked,
                allowCreatingNewPackages = checked && it.allowCreatingNewPackages
            )
        }
    }

    /**
     * Changes only the creation flag; createPackagesButtonEnabled still also requires
     * managePackages.
     */
    fun updateCreatePackages(checked: Boolean) {
        updateSettings {
            it.copy(allowCreatingNewPackages = checked)
        }
    }

    fun updateManageProductOwner(checked: Boolean) {
        updateSettings {
            it.copy(manageProductOwner = checked)
        }
    }

    companion object {
        /**
         * Each create call builds a fresh graph: one DataService, and one
         * PreferencesLocalDataSource shared by both repositories, so preference reads and
         * operation-type settings go through the same SharedPreferences.
         */
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val remote = DataService()
                val localDataSource = PreferencesLocalDataSource(sharedPreferences = sharedPreferences)
                val settingsRemoteDataSource = SettingsRemoteDataSource(dataService = remote)
                val repository = PreferencesRepositoryImpl(localDataSource)
                val settingsRepository = OperationTypeSettingsRepositoryImpl(localDataSource, settingsRemoteDataSource)
                val gitsuc = GetInternalTransferSettingsUseCase(
                    operationTypeSettingsRepository = settingsRepository,
                    preferencesRepository = repository
                )
                val uitsuc = UpdateInternalTransferSettingsUseCase(
                    operationTypeSettingsRepository = settingsRepository
                )
                // The cast is unchecked because create is generic; it returns this ViewModel
                // whatever modelClass is requested.
                @Suppress("UNCHECKED_CAST")
                return InternalTransferSettingsViewModel(
                    uuid = uuid,
                    getInternalTransferSettingsUseCase = gitsuc,
                    updateInternalTransferSettingsUseCase = uitsuc
                ) as T
            }
        }
    }
}
