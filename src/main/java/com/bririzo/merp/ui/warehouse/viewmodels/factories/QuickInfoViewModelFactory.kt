/*
 * Assembles the quick info view model from thirteen use cases over three repositories. Nine use
 * cases run on an InfoRepository, covering product, location, package and lot lookups plus
 * unpacking, replenishing, barcode updates, internal transfers and relocation. Two run on a cached
 * warehouse transfer repository, for product and putaway rule lookups, and two run on a
 * PackingRepository, for package type and shipping weight updates. Every getter returns a new
 * object on each read, so create captures one of each and the use cases on a given repository
 * share that instance.
 */
package com.bririzo.merp.ui.warehouse.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.ui.warehouse.domain.GetLocationDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetLotDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackageDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPutawayRulesUseCase
import com.bririzo.merp.ui.warehouse.domain.RelocateQuantUseCase
import com.bririzo.merp.ui.warehouse.domain.ReplenishUseCase
import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferUseCase
import com.bririzo.merp.ui.warehouse.domain.UnpackUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackageShippingWeightUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackageTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateProductBarcodeUseCase
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.repositories.PackingRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.viewmodels.QuickInfoViewModel

class QuickInfoViewModelFactory : ViewModelProvider.Factory {

    private val repository: InfoRepository
        get() = InfoRepositoryImpl()

    private val warehouseTransferRepository: WarehouseTransferRepository
        get() = CachedWarehouseTransferRepositoryImpl()

    private val packingRepository: PackingRepository
        get() = PackingRepositoryImpl()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val quickInfoRepository = repository
        // Despite its name, this holds the WarehouseTransferRepository; it feeds GetProductUseCase
        // and GetPutawayRulesUseCase.
        val batchTransferRepository = warehouseTransferRepository
        // This local shadows the property, but its initializer reads the getter, yielding one new
        // PackingRepositoryImpl shared by the two package update use cases.
        val packingRepository = packingRepository

        // Built for any modelClass and cast unchecked to T; a new view model and new repositories
        // come from every call to create.
        return QuickInfoViewModel(
            GetProductDataUseCase(quickInfoRepository),
            GetLocationDataUseCase(quickInfoRepository),
            GetPackageDataUseCase(quickInfoRepository),
            GetLotDataUseCase(quickInfoRepository),
            GetProductUseCase(batchTransferRepository),
            UnpackUseCase(quickInfoRepository),
            ReplenishUseCase(quickInfoRepository),
            UpdateProductBarcodeUseCase(quickInfoRepository),
            StartInternalTransferUseCase(quickInfoRepository),
            RelocateQuantUseCase(quickInfoRepository),
            GetPutawayRulesUseCase(batchTransferRepository),
            UpdatePackageTypeUseCase(packingRepository),
            UpdatePackageShippingWeightUseCase(packingRepository)
        ) as T
    }
}
