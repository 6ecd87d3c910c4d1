/*
 * Builds the settings screen state for sale orders, and for purchase orders when the factory is
 * asked to. Loading and saving go through the get and update use cases passed in. Both are typed
 * to sale order settings, so one view model class serves both kinds. The companion factory wires
 * SharedPreferences and a fresh DataService into data sources, repositories and use cases before
 * creating the view model. Field edits such as the quantity dialog flag go through the base
 * class's updateSettings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.domain.GetPurchaseOrderSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetSaleOrderSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePurchaseOrderSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateSaleOrderSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWarehouseSettingsUseCase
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

/**
 * uuid is passed unchanged to the get use case and is the only key this class uses to choose which
 * settings to load.
 */
class SaleOrderSettingsViewModel(
    private val uuid: String,
    private val getWarehouseSettingsUseCase: GetWarehouseSettingsUseCase<WarehouseSettings.SaleOrder>,
    private val updateSettingsUseCase: UpdateWarehouseSettingsUseCase<WarehouseSettings.SaleOrder>,
) : BaseWarehouseSettingsViewModel<WarehouseSettings.SaleOrder>() {

    /**
     * distinctUntilChanged means collectors only see this flag when it flips, not on every
     * settings emission where other fields changed.
     */
    val showQtyDialogFirst: Flow<Boolean> = warehouseSettings
        .map { it.showQtyDialogFirst }
        .distinctUntilChanged()

    override fun loadWarehouseSettings(): Flow<UiState<WarehouseSettings.SaleOrder>> {
        // Each call returns whatever flow the get use case builds for this uuid; no caching
        // happens here.
        return getWarehouseSettingsUseCase.invoke(uuid)
    }

    // Batch settings are not used for sale/purchase orders
    override fun updateWarehouseSettings(
        settings: WarehouseSettings.SaleOrder,
        updateBatchSettings: Boolean
    ): Flow<UiState<WarehouseSettings.SaleOrder>> {
        // updateBatchSettings is dropped, so true and false produce the same call with only the
        // settings object.
        return updateSettingsUseCase.invoke(settings)
    }

    fun updateShowQtyDialogFirst(showQtyDialogFirst: Boolean) {
        // copy keeps every other field of the current settings and replaces only this flag.
        updateSettings { it.copy(showQtyDialogFirst = showQtyDialogFirst) }
    }


    companion object {

        /**
         * isPurchase decides which get/update use case pair is built; the view model class is the
         * same either way.
         */
        fun getFactory(uuid: String, sharedPreferences: SharedPreferences, isPurchase: Boolean): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The cast to the generic T cannot be checked at runtime because of type erasure,
                 * so the warning is suppressed.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Every create call builds its own DataService and data sources, so nothing is
                    // shared between view models from this factory.
                    val dataService = DataService()

                    val localDataSource = PreferencesLocalDataSource(sharedPreferences)
                    val remoteDataSource = SettingsRemoteDataSource(dataService)

                    val preferencesRepository: PreferencesRepository = PreferencesRepositoryImpl(localDataSource)
                    // The same local data source instance feeds both repositories.
                    val operationTypeSettingsRepository: OperationTypeSettingsRepository = OperationTypeSettingsRepositoryImpl(localDataSource, remoteDataSource)

                    val getSettingsUseCase = if (isPurchase)
                        GetPurchaseOrderSettingsUseCase(operationTypeSettingsRepository, preferencesRepository)
                    else
                        GetSaleOrderSettingsUseCase(operationTypeSettingsRepository, preferencesRepository)

                    val updateSettingsUseCase = if (isPurchase)
                        UpdatePurchaseOrderSettingsUseCase(operationTypeSettingsRepository)
                    else
                        UpdateSaleOrderSettingsUseCase(operationTypeSettingsRepository)

                    val viewModel = SaleOrderSettingsViewModel(
                        uuid = uuid,
                        getWarehouseSettingsUseCase = getSettingsUseCase,
                        updateSettingsUseCase = updateSettingsUseCase
                    )

                    // The requested modelClass is not consulted; the built view model is cast to
                    // T.
                    return viewModel as T
                }

            }
        }

    }
}
