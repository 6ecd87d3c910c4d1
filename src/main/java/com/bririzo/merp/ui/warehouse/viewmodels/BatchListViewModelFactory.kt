/*
 * Assembles a BatchListViewModel by hand from its repositories, its use cases, a SharedPreferences
 * and a ListType. Each create call builds a new graph of objects, so view models created
 * separately share no repository instances. Within one graph, a single cached batch transfer
 * repository backs four use cases. The SharedPreferences reaches only the preferences data source,
 * and listType passes straight to the view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.CheckWaveAssignedUserUseCase
import com.bririzo.merp.ui.warehouse.domain.GetBatchPickingItemsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypesUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateVentorFilterSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWaveResponsibleUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.CachedBatchTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.UserRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.util.ListType

/**
 * Holds only what the view model needs from the Android side; every other dependency is
 * constructed inside create.
 */
class BatchListViewModelFactory(
    private val sharedPreferences: SharedPreferences,
    private val listType: ListType
) : ViewModelProvider.Factory {

    /**
     * create returns a BatchListViewModel whatever modelClass asks for, and the cast to T is
     * unchecked, so this factory serves only that view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This one instance is handed to the batch items, wave responsible, stock picking wave and
        // assigned user use cases, so all four act on the same repository object.
        val cachedBatchTransferRepository = CachedBatchTransferRepositoryImpl()
        val packOperationsRepository = PackOperationsRepositoryImpl()
        val stockPickingDetailsRepository = StockPickingDetailsRepositoryImpl()
        val userRepository = UserRepositoryImpl()
        val warehouseRepository = WarehouseRepositoryImpl()
        val warehouseServiceAsync = WarehouseServiceAsync()
        // Preferences reach the view model only through this data source, wrapped by
        // PreferencesRepositoryImpl.
        val preferencesLocalDataSource = PreferencesLocalDataSource(sharedPreferences)
        val preferencesRepository =
            PreferencesRepositoryImpl(dataSource = preferencesLocalDataSource)

        val getBatchPickingItemsUseCase =
            GetBatchPickingItemsUseCase(cachedBatchTransferRepository)
        val updateWaveResponsibleUseCase =
            UpdateWaveResponsibleUseCase(batchTransferRepository = cachedBatchTransferRepository)
        // Only validation uses the async warehouse service and the pack operations and stock
        // picking details repositories.
        val validateStockPickingWaveUseCase = ValidateStockPickingWaveUseCase(
            warehouseServiceAsync = warehouseServiceAsync,
            packOperationsRepository = packOperationsRepository,
            stockPickingDetailsRepository = stockPickingDetailsRepository,
        )
        val getStockPickingWaveUseCase =
            GetStockPickingWaveUseCase(cachedBatchTransferRepository)
        val updateVentorFilterSettingsUseCase =
            UpdateVentorFilterSettingsUseCase(userRepository = userRepository)
        val checkWaveAssignedUserUseCase =
            CheckWaveAssignedUserUseCase(batchTransferRepository = cachedBatchTransferRepository)
        val getStockPickingTypesUseCase =
            GetStockPickingTypesUseCase(warehouseRepository = warehouseRepository)

        // Named arguments keep the nine dependencies matched to their parameters regardless of
        // declaration order.
        return BatchListViewModel(
            preferencesRepository = preferencesRepository,
            getBatchPickingItemsUseCase = getBatchPickingItemsUseCase,
            updateWaveResponsibleUseCase = updateWaveResponsibleUseCase,
            validateStockPickingWaveUseCase = validateStockPickingWaveUseCase,
            getStockPickingWaveUseCase = getStockPickingWaveUseCase,
            updateVentorFilterSettingsUseCase = updateVentorFilterSettingsUseCase,
            checkWaveAssignedUserUseCase = checkWaveAssignedUserUseCase,
            getStockPickingTypesUseCase = getStockPickingTypesUseCase,
            listType = listType,
        ) as T
    }
}
