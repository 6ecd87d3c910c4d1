/*
 * Builds the picking wave details view model for one wave by wiring its dependencies by hand. The
 * three constructor values are stored and forwarded, with the wave id wrapped into an ErpId on the
 * way. Every call to create first instantiates the repositories and a warehouse service, then
 * builds each use case from the ones it needs, and finally passes them all by name to the view
 * model. Because these collaborators are created inside create, use cases within one view model
 * share instances, while two view models from the same factory share none.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.AssignWaveUserUseCase
import com.bririzo.merp.ui.warehouse.domain.CallSmsUseCase
import com.bririzo.merp.ui.warehouse.domain.CheckWaveAssignedUserUseCase
import com.bririzo.merp.ui.warehouse.domain.CheckWaveAvailabilityUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateBackorderUseCase
import com.bririzo.merp.ui.warehouse.domain.FindPackOperationDetailItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveOperationItemsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingWaveStockPickingsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPopupDialogDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseUseCase
import com.bririzo.merp.ui.warehouse.domain.ProcessConsumptionTransferUseCase
import com.bririzo.merp.ui.warehouse.domain.ProcessExpiryTransferUseCase
import com.bririzo.merp.ui.warehouse.domain.ProcessImmediateTransferUseCase
import com.bririzo.merp.ui.warehouse.domain.ProcessMoreItemsUseCase
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.RecomputePackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.UndoneQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.UnpackStockPackageLevelUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateWaveUseCase
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.CachedBatchTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepositoryImpl
import com.bririzo.merp.ui.warehouse.util.ListType

/**
 * waveId stays a raw Long here and becomes an ErpId only when the view model is constructed;
 * startWave and listType pass through untouched.
 */
internal class PickingWaveDetailsViewModelFactory(
    private val waveId: Long,
    private val startWave: Boolean,
    private val listType: ListType,
) : ViewModelProvider.Factory {

    /**
     * The requested modelClass is not consulted: create returns a PickingWaveDetailsViewModel, and
     * the unchecked cast to T lets it satisfy the generic signature.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // One instance of each repository serves every use case that receives it; the batch
        // transfer repository, for instance, goes into eight use cases and is also handed to the
        // view model as waveRepository.
        val stockPickingDetailsRepository = StockPickingDetailsRepositoryImpl()
        val batchTransferRepository = CachedBatchTransferRepositoryImpl()
        val packOperationsRepository = PackOperationsRepositoryImpl()
        // The window action repository backs seven use cases: backorder creation, the SMS call,
        // the consumption, expiry and immediate transfer steps, the more-items step and popup
        // dialog data.
        val windowActionRepository = WindowActionRepositoryImpl()
        val warehouseTransferRepository = CachedWarehouseTransferRepositoryImpl()
        val infoRepository = InfoRepositoryImpl()
        // The warehouse service is given to just two use cases, ValidateStockPickingUseCase and
        // PutInPackUseCase.
        val warehouseService = WarehouseServiceAsync()

        val getStockPickingWaveUseCase = GetStockPickingWaveUseCase(batchTransferRepository)
        // This use case receives both the stock picking details and batch transfer repositories,
        // the same instances the wave loader and the pack recompute use.
        val getPickingWaveStockPickingsDataUseCase = GetPickingWaveStockPickingsDataUseCase(
            stockPickingDetailsRepository,
            batchTransferRepository,
        )
        val recomputePackOperationsUseCase = RecomputePackOperationsUseCase(stockPickingDetailsRepository)
        val getPickingWaveOperationItemsUseCase = GetPickingWaveOperationItemsUseCase(
            packOperationsRepository,
            infoRepository,
        )
        val checkWaveAssignedUserUseCase = CheckWaveAssignedUserUseCase(batchTransferRepository)
        val assignWaveUserUseCase = AssignWaveUserUseCase(batchTransferRepository)
        // Wave validation receives three repositories, so it sees the same instances used for
        // loading the wave, assignment and pack operation updates.
        val validateWaveUseCase = ValidateWaveUseCase(
            batchTransferRepository,
            packOperationsRepository,
            stockPickingDetailsRepository,
        )
        val checkWaveAvailabilityUseCase = CheckWaveAvailabilityUseCase(batchTransferRepository)
        // UndoneQtyUseCase takes stock picking details and pack operations, the same two
        // repositories that stock picking validation receives below.
        val undoneQtyUseCase = UndoneQtyUseCase(stockPickingDetailsRepository, packOperationsRepository)
        val unpackStockPackageLevelUseCase = UnpackStockPackageLevelUseCase(warehouseTransferRepository)
        val createBackorderUseCase = CreateBackorderUseCase(windowActionRepository)
        val callSmsUseCase = CallSmsUseCase(windowActionRepository)
        val processConsumptionTransferUseCase = ProcessConsumptionTransferUseCase(windowActionRepository)
        val processExpiryTransferUseCase = ProcessExpiryTransferUseCase(windowActionRepository)
        val processImmediateTransferUseCase = ProcessImmediateTransferUseCase(windowActionRepository)
        val processMoreItemsUseCase = ProcessMoreItemsUseCase(windowActionRepository)
        // Stock picking validation is the only use case here given both the warehouse service and
        // repositories.
        val validateStockPickingUseCase = ValidateStockPickingUseCase(
            warehouseService,
            stockPickingDetailsRepository,
            packOperationsRepository,
        )
        val getPopupDialogDataUseCase = GetPopupDialogDataUseCase(windowActionRepository)
        val confirmStockPickingWaveUseCase = ConfirmStockPickingWaveUseCase(batchTransferRepository)
        val updatePackOperationUseCase = UpdatePackOperationUseCase(stockPickingDetailsRepository)
        val findPackOperationDetailItemUseCase = FindPackOperationDetailItemUseCase(infoRepository)
        val putInPackUseCase = PutInPackUseCase(warehouseService)
        // UpdateWaveUseCase is stored as updateWarehouseUseCase and passed to the view model under
        // that name.
        val updateWarehouseUseCase = UpdateWaveUseCase(batchTransferRepository)

        // This repository is used only by GetWarehouseUseCase and is a separate instance from the
        // transfer repositories above.
        val warehouseRepository = WarehouseRepositoryImpl()
        val getWarehouseUseCase = GetWarehouseUseCase(warehouseRepository)

        // Arguments are bound by name, so their order is free but each name must match the
        // constructor; ErpService.getInstance() serves as the version provider.
        return PickingWaveDetailsViewModel(
            waveId = ErpId.erpIdWithData(waveId),
            startWave = startWave,
            listType = listType,
            odooVersionProvider = ErpService.getInstance(),
            waveRepository = batchTransferRepository,
            getStockPickingWaveUseCase = getStockPickingWaveUseCase,
            getPickingWaveStockPickingsDataUseCase = getPickingWaveStockPickingsDataUseCase,
            recomputePackOperationsUseCase = recomputePackOperationsUseCase,
            getPickingWaveOperationItemsUseCase = getPickingWaveOperationItemsUseCase,
            checkWaveAssignedUserUseCase = checkWaveAssignedUserUseCase,
            assignWaveUserUseCase = assignWaveUserUseCase,
            validateWaveUseCase = validateWaveUseCase,
            checkWaveAvailabilityUseCase = checkWaveAvailabilityUseCase,
            undoneQtyUseCase = undoneQtyUseCase,
            unpackStockPackageLevelUseCase = unpackStockPackageLevelUseCase,
            createBackorderUseCase = createBackorderUseCase,
            callSmsUseCase = callSmsUseCase,
            processConsumptionTransferUseCase = processConsumptionTransferUseCase,
            processExpiryTransferUseCase = processExpiryTransferUseCase,
            processImmediateTransferUseCase = processImmediateTransferUseCase,
            processMoreItemsUseCase = processMoreItemsUseCase,
            validateStockPickingUseCase = validateStockPickingUseCase,
            getPopupDialogDataUseCase = getPopupDialogDataUseCase,
            confirmStockPickingWaveUseCase = confirmStockPickingWaveUseCase,
            updatePackOperationUseCase = updatePackOperationUseCase,
            findPackOperationDetailItemUseCase = findPackOperationDetailItemUseCase,
            putInPackUseCase = putInPackUseCase,
            updateWarehouseUseCase = updateWarehouseUseCase,
            getWarehouseUseCase = getWarehouseUseCase,
        ) as T
    }
}
