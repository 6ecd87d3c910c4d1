/*
 * Builds the picking details view model by hand and wires new repository and service objects into
 * the use cases it needs. Each create call makes its own set of these objects. The use cases built
 * in that call share them, so state kept by one repository is seen by every use case of the same
 * view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.AssignStockPickingUserUseCase
import com.bririzo.merp.ui.warehouse.domain.FindPackOperationDetailItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseTransferInitialDataUseCase
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchPackagingUseCase
import com.bririzo.merp.ui.warehouse.domain.UndoneQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.repositories.PackingRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl

/**
 * The cast is unchecked because create returns a StockPickingDetailsViewModel whatever class is
 * asked for.
 */
@Suppress("UNCHECKED_CAST")
class StockPickingDetailsViewModelFactory(private val stockPickingType: StockPickingType,
                                          private val stockPicking: StockPicking,
                                          private val warehouseTransferInitialData: WarehouseTransferInitialData?,
                                          private val startTransfer: Boolean,
                                          private val openItemByScannedCode: String?) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked. Because of erasure, a request for any other view model type
     * fails with a ClassCastException where the caller uses the result, not inside this method.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This one repository instance goes to the view model and to six use cases: validate,
        // assign user, undone quantity, items data, initial transfer data and packaging search.
        val stockPickingDetailsRepository = StockPickingDetailsRepositoryImpl()
        val packOperationsRepository = PackOperationsRepositoryImpl()
        val infoRepository = InfoRepositoryImpl()
        val packingRepository: PackingRepository = PackingRepositoryImpl()
        // The same service instance goes to the view model, the validation use case and the
        // put-in-pack use case.
        val warehouseService = WarehouseServiceAsync()
        // The arguments are positional, so their order must match the constructor. The five values
        // held by the factory come first, then the repository and the service, then the use cases.
        return StockPickingDetailsViewModel(stockPickingType,
            stockPicking,
            warehouseTransferInitialData,
            startTransfer,
            openItemByScannedCode,
            stockPickingDetailsRepository,
            warehouseService,
            ValidateStockPickingUseCase(warehouseService, stockPickingDetailsRepository, packOperationsRepository),
            AssignStockPickingUserUseCase(stockPickingDetailsRepository),
            PutInPackUseCase(warehouseService),
            UndoneQtyUseCase(stockPickingDetailsRepository, packOperationsRepository),
            FindPackOperationDetailItemUseCase(infoRepository),
            GetStockPickingItemsDataUseCase(stockPickingDetailsRepository),
            GetWarehouseTransferInitialDataUseCase(stockPickingDetailsRepository),
            SearchPackagingUseCase(stockPickingDetailsRepository),
            UpdateStockQuantPackageUseCase(packingRepository)) as T
    }
}
