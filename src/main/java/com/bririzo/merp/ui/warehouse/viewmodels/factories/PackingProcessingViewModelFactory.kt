/*
 * Builds the view model that packs one stock picking, passing it the picking given to the factory
 * and a set of use cases. Each repository getter constructs a new instance on every read, so
 * create reads each getter once and hands that single object to everything that needs it. The view
 * model and seven use cases share one PackingRepositoryImpl, and GetPackOperationsUseCase alone
 * gets a PackOperationsRepositoryImpl.
 */
package com.bririzo.merp.ui.warehouse.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.AssignUserUseCase
import com.bririzo.merp.ui.warehouse.domain.GetDeliveryCarrierUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPackageLevelsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.domain.RenamePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationPackingUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.repositories.PackingRepositoryImpl
import com.bririzo.merp.ui.warehouse.viewmodels.PackingProcessingViewModel

class PackingProcessingViewModelFactory(private val stockPicking: StockPicking) : ViewModelProvider.Factory {
    /**
     * This is a getter, not a stored field, so every access constructs a fresh
     * PackingRepositoryImpl.
     */
    private val repository: PackingRepository
        get() = PackingRepositoryImpl()

    private val packOperationsRepository: PackOperationsRepository
        get() = PackOperationsRepositoryImpl()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Read once into a local so the view model and its seven use cases all work against the
        // same repository object; reading the property for each argument would give each one its
        // own instance.
        val packingRepository = repository
        val batchRepository = packOperationsRepository
        // modelClass is never read: the result is always a PackingProcessingViewModel, cast to T
        // without a check.
        return PackingProcessingViewModel(
            stockPicking,
            packingRepository,
            GetStockPickingsUseCase(packingRepository),
            GetPackOperationsUseCase(batchRepository),
            AssignUserUseCase(packingRepository),
            GetStockPackageLevelsUseCase(packingRepository),
            RenamePackageUseCase(packingRepository),
            UpdatePackOperationPackingUseCase(packingRepository),
            GetDeliveryCarrierUseCase(packingRepository),
            UpdateStockQuantPackageUseCase(packingRepository)
        ) as T
    }
}
