/*
 * Builds the warehouse transfer view model by hand, with no injection framework except the
 * optional Koin lookup for the team mode session. The class keeps only the screen arguments. Each
 * call to create makes a fresh set of repositories and one async warehouse service, then passes
 * these shared instances into many use cases. The use cases inside one view model therefore work
 * on the same repository objects, while a second create call gets its own set. The singleton cache
 * objects and the ERP service instance are the only collaborators not made fresh per call.
 */
package com.bririzo.merp.ui.warehouse.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyProductLotUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplySourcePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplySourceUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmAddNewProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmTrackingProductWithoutSerialUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateNewPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateScrapOrderUseCase
import com.bririzo.merp.ui.warehouse.domain.DeletePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.DestinationContainerUseCase
import com.bririzo.merp.ui.warehouse.domain.GenerateLotUseCase
import com.bririzo.merp.ui.warehouse.domain.GenerateSerialNumberUseCase
import com.bririzo.merp.ui.warehouse.domain.GetAvailableQualityCheckIdsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetBatchInitialItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetCustomerUseCase
import com.bririzo.merp.ui.warehouse.domain.GetDestinationPackageChainUseCase
import com.bririzo.merp.ui.warehouse.domain.GetInitialItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockMoveUseCase
import com.bririzo.merp.ui.warehouse.domain.GetUnitOfMeasureOdoo19UseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseUseCase
import com.bririzo.merp.ui.warehouse.domain.LoadNotCompletePackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.LoadQuantsFromLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.MoveLessUseCase
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.ReloadPackOperationUseCase
import com.bririzo.merp.ui.warehouse.domain.ResetQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchAvailableFromQuantsUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchQuantsForLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.SendSplitProductRequestUseCase
import com.bririzo.merp.ui.warehouse.domain.UnpackPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateDestinationLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationDestPackageTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationDestinationLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockMoveLineUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockNoteUseCase
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService
import com.bririzo.merp.ui.warehouse.repositories.CachedBatchTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackingRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTransferSession
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel

import org.koin.core.context.GlobalContext

/**
 * The suppression covers the final `as T` in create: T is erased at runtime, so the compiler
 * cannot check that cast.
 */
@Suppress("UNCHECKED_CAST")
class WarehouseTransferViewModelFactory(
    private val warehouseTransferScreenArgs: WarehouseTransferScreenArgs
) : ViewModelProvider.Factory {

    /**
     * modelClass is never read, so every call returns a new WarehouseTransferViewModel, whatever
     * class was asked for. The locals below only call constructors with no arguments and never
     * refer to each other, so their order does not matter. Each instance is created once per call
     * and handed to every use case that needs it, rather than built once per use case.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Most use cases receive this one object, so every use case that takes it in the same view
        // model works through the same instance. The exceptions are GetWarehouseUseCase,
        // ApplyDestinationUseCase, PutInPackUseCase and GetAvailableQualityCheckIdsUseCase.
        val cachedWarehouseTransferRepositoryImpl = CachedWarehouseTransferRepositoryImpl()
        // This repository goes only to GetWarehouseUseCase.
        val warehouseRepository = WarehouseRepositoryImpl()
        // The batch repository goes only to ApplyProductUseCase and ApplySourcePackageUseCase,
        // each alongside the cached transfer repository.
        val cachedBatchTransferRepositoryImpl = CachedBatchTransferRepositoryImpl()
        // The variable is typed as the interface, so GetAvailableQualityCheckIdsUseCase only sees
        // QualityChecksRepository, not the implementation.
        val qualityChecksRepository: QualityChecksRepository = QualityChecksRepositoryImpl()
        // Four use cases share this one service instance: UnpackPackageUseCase,
        // CreateNewPackageUseCase, ConfirmAddNewProductUseCase and PutInPackUseCase.
        // PutInPackUseCase takes only this service and no repository.
        val warehouseServiceAsync = WarehouseServiceAsync()
        // The packing repository goes only to UpdatePackOperationDestPackageTypeUseCase, paired
        // with the cached transfer repository.
        val packingRepository = PackingRepositoryImpl()
        // The info repository goes only to ApplyProductLotUseCase, next to the cached transfer
        // repository.
        val infoRepository = InfoRepositoryImpl()
        // The arguments are all passed by name, so their order here does not need to match the
        // constructor. The `as OdooVersionProvider` cast on ErpService.getInstance() throws
        // ClassCastException if that instance does not implement the interface. CacheService and
        // BatchCacheService are passed by bare name. In Kotlin that refers to an object or
        // companion instance, so the two initial-items use cases share those caches with anything
        // else that uses them, not just with this view model. ApplyDestinationUseCase is the only
        // use case built with no arguments.
        return WarehouseTransferViewModel(
            warehouseTransferScreenArgs = warehouseTransferScreenArgs,
            warehouseVersionProvider = ErpService.getInstance() as OdooVersionProvider,
            getWarehouseUseCase = GetWarehouseUseCase(warehouseRepository),
            getPickingUseCase = GetPickingUseCase(cachedWarehouseTransferRepositoryImpl),
            getInitialItemsDataUseCase = GetInitialItemsDataUseCase(
                cachedWarehouseTransferRepositoryImpl,
                CacheService
            ),
            getBatchInitialItemsDataUseCase = GetBatchInitialItemsDataUseCase(
                cachedWarehouseTransferRepositoryImpl,
                CacheService,
                BatchCacheService
            ),
            getPackOperationUseCase = GetPackOperationUseCase(cachedWarehouseTransferRepositoryImpl),
            getStockMoveUseCase = GetStockMoveUseCase(cachedWarehouseTransferRepositoryImpl),
            getProductUseCase = GetProductUseCase(cachedWarehouseTransferRepositoryImpl),
            applyProductUseCase = ApplyProductUseCase(
                cachedWarehouseTransferRepositoryImpl,
                cachedBatchTransferRepositoryImpl
            ),
            applyProductLotUseCase = ApplyProductLotUseCase(
                cachedWarehouseTransferRepositoryImpl,
                infoRepository
            ),
            applySourceUseCase = ApplySourceUseCase(cachedWarehouseTransferRepositoryImpl),
            applyDestinationUseCase = ApplyDestinationUseCase(),
            loadNotCompletePackOperationsUseCase = LoadNotCompletePackOperationsUseCase(
                cachedWarehouseTransferRepositoryImpl,
            ),
            applySourcePackageUseCase = ApplySourcePackageUseCase(
                cachedWarehouseTransferRepositoryImpl,
                cachedBatchTransferRepositoryImpl
            ),
            applyDestinationPackageUseCase = ApplyDestinationPackageUseCase(
                cachedWarehouseTransferRepositoryImpl,
            ),
            confirmTrackingProductWithoutSerialUseCase = ConfirmTrackingProductWithoutSerialUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            confirmPackageUseCase = ConfirmPackageUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            sendSplitProductRequestUseCase = SendSplitProductRequestUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            confirmProductUseCase = ConfirmProductUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            resetQtyUseCase = ResetQtyUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            loadQuantsFromLocationUseCase = LoadQuantsFromLocationUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            createScrapOrderUseCase = CreateScrapOrderUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl
            ),
            reloadPackOperationUseCase = ReloadPackOperationUseCase(cachedWarehouseTransferRepositoryImpl),
            unpackPackageUseCase = UnpackPackageUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl,
                warehouseServiceAsync = warehouseServiceAsync
            ),
            moveLessUseCase = MoveLessUseCase(cachedWarehouseTransferRepositoryImpl),
            updateStockMoveLineUseCase = UpdateStockMoveLineUseCase(cachedWarehouseTransferRepositoryImpl),
            createNewPackageUseCase = CreateNewPackageUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl,
                warehouseServiceAsync = warehouseServiceAsync
            ),
            confirmNewProductUseCase = ConfirmAddNewProductUseCase(
                warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl,
                warehouseServiceAsync = warehouseServiceAsync
            ),
            updateStockNoteUseCase = UpdateStockNoteUseCase(warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl),
            searchAvailableFromQuantsUseCase = SearchAvailableFromQuantsUseCase(warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl),
            searchQuantsForLocationUseCase = SearchQuantsForLocationUseCase(warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl),
            deletePackageUseCase = DeletePackageUseCase(repository = cachedWarehouseTransferRepositoryImpl),
            generateLotUseCase = GenerateLotUseCase(warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl),
            generateSerialNumberUseCase = GenerateSerialNumberUseCase(warehouseTransferRepository = cachedWarehouseTransferRepositoryImpl),
            putInPackUseCase = PutInPackUseCase(warehouseServiceAsync),
            getAvailableQualityCheckIdsUseCase = GetAvailableQualityCheckIdsUseCase(qualityChecksRepository),
            getCustomerUseCase = GetCustomerUseCase(cachedWarehouseTransferRepositoryImpl),
            updatePackOperationDestinationLocationUseCase = UpdatePackOperationDestinationLocationUseCase(cachedWarehouseTransferRepositoryImpl),
            updateDestinationLocationUseCase = UpdateDestinationLocationUseCase(cachedWarehouseTransferRepositoryImpl),
            updatePackOperationDestPackageTypeUseCase = UpdatePackOperationDestPackageTypeUseCase(
                cachedWarehouseTransferRepositoryImpl, packingRepository
            ),
            getUnitOfMeasureOdoo19UseCase = GetUnitOfMeasureOdoo19UseCase(cachedWarehouseTransferRepositoryImpl),
            confirmPackOperationsUseCase = ConfirmPackOperationsUseCase(cachedWarehouseTransferRepositoryImpl),
            // Team mode session comes from Koin only when the feature is on and Koin is started
            teamModeTransferSession = if (TeamModeFeature.isEnabled) {
                // GlobalContext.getOrNull returns null when Koin has not been started, so the safe
                // call leaves the session null. If Koin is running but has no
                // TeamModeTransferSession definition, Koin's get throws instead of returning null,
                // and create fails. Whether each call yields a new or shared session depends on
                // how that definition is declared in Koin.
                GlobalContext.getOrNull()?.get<TeamModeTransferSession>()
            } else null,
            destinationContainerUseCase = DestinationContainerUseCase(
                repository = cachedWarehouseTransferRepositoryImpl,
            ),
            getDestinationPackageChainUseCase = GetDestinationPackageChainUseCase(cachedWarehouseTransferRepositoryImpl),
        ) as T
    }
}
