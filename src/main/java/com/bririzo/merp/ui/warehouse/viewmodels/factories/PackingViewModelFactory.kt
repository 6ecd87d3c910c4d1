/*
 * Supplies the packing list view model, built from three use cases over two repositories that
 * create constructs anew on each call.
 */
package com.bririzo.merp.ui.warehouse.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.GetPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.repositories.PackingRepositoryImpl
import com.bririzo.merp.ui.warehouse.viewmodels.PackingViewModel

class PackingViewModelFactory : ViewModelProvider.Factory {

    /**
     * Each read builds a new PackingRepositoryImpl, so two reads give two separate objects.
     */
    private val repository: PackingRepository
        get() = PackingRepositoryImpl()

    private val packOperationsRepository: PackOperationsRepository
        get() = PackOperationsRepositoryImpl()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Captured once so that GetStockPickingTypeUseCase and GetStockPickingsUseCase share one
        // repository instance.
        val packingRepository = repository
        val batchRepository = packOperationsRepository
        // Returned whatever modelClass asks for, through an unchecked cast to T.
        return PackingViewModel(
            GetStockPickingTypeUseCase(packingRepository),
            GetStockPickingsUseCase(packingRepository),
            GetPackOperationsUseCase(batchRepository)
        ) as T
    }
}
