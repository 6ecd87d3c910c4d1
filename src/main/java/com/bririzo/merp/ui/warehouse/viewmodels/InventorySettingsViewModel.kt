/*
 * Exposes the inventory warehouse settings for one uuid as separate per-field flows, and changes
 * them by copying the current settings with one field replaced. loadWarehouseSettings supplies the
 * settings stream from the use case. Each public flow maps warehouseSettings to a single field and
 * drops repeated values. The factory builds the data source, repository and use case over the
 * given SharedPreferences.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.GetInventorySettingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class InventorySettingsViewModel(
    private val uuid: String,
    private val getInventorySettingsUseCase: GetInventorySettingsUseCase
) : BaseWarehouseSettingsViewModel<WarehouseSettings.Inventory>() {

    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.Inventory>> {
        return getInventorySettingsUseCase(uuid)
    }

    /**
     * distinctUntilChanged keeps collectors from reacting when an update changes some other field.
     */
    val managePackages = warehouseSettings
        .map { it.managePackages }
        .distinctUntilChanged()

    val manageOwner = warehouseSettings
        .map { it.manageProductOwner }
        .distinctUntilChanged()

    /**
     * isV11AndHigher is read once, when the view model is built; when it is false, this is a
     * constant false flow, so isTrackingPackage is never consulted.
     */
    val packageVisible = if (ErpService.getInstance().isV11AndHigher)
        warehouseSettings
            .map { it.isTrackingPackage }
            .distinctUntilChanged()
    else MutableStateFlow(false)

    /**
     * Same version gate as packageVisible, applied to isTrackingOwner.
     */
    val ownerVisible = if (ErpService.getInstance().isV11AndHigher)
        warehouseSettings
            .map { it.isTrackingOwner }
            .distinctUntilChanged()
    else MutableStateFlow(false)

    /**
     * Only managePackages changes in the copy; every other field keeps the value it held in the
     * settings that updateSettings supplies.
     */
    fun updateManagePackages(managePackages: Boolean) =
        updateSettings { old -> old.copy(managePackages = managePackages) }

    fun updateManageOwner(manageOwner: Boolean) =
        updateSettings { old -> old.copy(manageProductOwner = manageOwner) }


    companion object {
        fun getFactory(
            uuid: String,
            sharedPreferences: SharedPreferences
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * Each call builds a fresh data source, repository and use case chain and casts
                 * the result to T without checking modelClass.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val preferencesDataSource = PreferencesLocalDataSource(sharedPreferences)

                    val repository =
                        PreferencesRepositoryImpl(preferencesDataSource)

                    val getInventorySettingsUseCase =
                        GetInventorySettingsUseCase(repository)

                    return InventorySettingsViewModel(
                        uuid,
                        getInventorySettingsUseCase
                    ) as T
                }
            }
        }
    }
}
