/*
 * Builds the view model for creating picking waves or batches, configured by the WaveCreationMode
 * and ListType given to the factory. Its getters construct a new cached transfer repository,
 * cached batch repository and WarehouseServiceAsync on each read. create reads each getter once,
 * so CreateWaveUseCase and CreateBatchUseCase share the same batch repository and the same service
 * object.
 */
package com.bririzo.merp.ui.warehouse.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.CreateBatchUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.ForceCallPickingUseCase
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.repositories.CachedBatchTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.viewmodels.PickingWaveCreationViewModel

class PickingWaveCreationViewModelFactory(
    private val waveCreationMode: WaveCreationMode,
    private val listType: ListType
) : ViewModelProvider.Factory {

    private val repository: WarehouseTransferRepository
        get() = CachedWarehouseTransferRepositoryImpl()

    private val batchTransferRepository: BatchTransferRepository
        get() = CachedBatchTransferRepositoryImpl()

    /**
     * Like the repository getters above, this creates a new WarehouseServiceAsync on every read.
     */
    private val serviceAsync: WarehouseServiceAsync
        get() = WarehouseServiceAsync()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val transferRepository = repository
        val batchRepository = batchTransferRepository
        // The local shadows the property of the same name, and its initializer still reads the
        // getter, exactly once.
        val serviceAsync = serviceAsync
        // Returned for any modelClass through an unchecked cast to T.
        return PickingWaveCreationViewModel(
            waveCreationMode,
            listType,
            ForceCallPickingUseCase(transferRepository),
            CreateWaveUseCase(batchRepository, serviceAsync),
            CreateBatchUseCase(batchRepository, serviceAsync)
        ) as T
    }
}
