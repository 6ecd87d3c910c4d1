/*
 * Builds the RFID tag-writing view model from its saved state handle, an RFID handler supplier and
 * two use cases that share the same repositories. The handle comes from the saved state registry
 * of the given owner.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWriteRfidProductDataUseCase
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository

class WriteRfidTagsViewModelFactory(
    savedStateOwner: SavedStateRegistryOwner,
    private val rfidHandler: () -> RfidHandler
) : AbstractSavedStateViewModelFactory(savedStateOwner, null) {

    /**
     * The key and modelClass are not consulted. The write-tags view model is returned for every
     * request through an unchecked cast to T.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Each create call makes fresh repository instances, and both use cases below receive the
        // same pair.
        val repository: InfoRepository = InfoRepositoryImpl()
        val whtRepository: WarehouseTransferRepository = CachedWarehouseTransferRepositoryImpl()
        val getRfidTagItemUseCase = GetRfidTagItemUseCase(repository, whtRepository)
        val getWriteRfidProductDataUseCase = GetWriteRfidProductDataUseCase(
            repository,
            whtRepository
        )
        // The handler goes in as a supplier rather than an instance, so it is obtained only when
        // the view model invokes it.
        return WriteRfidTagsViewModel(
            savedStateHandle = handle,
            rfidHandler = rfidHandler,
            getRfidTagItemUseCase = getRfidTagItemUseCase,
            getWriteRfidProductDataUseCase = getWriteRfidProductDataUseCase
        ) as T
    }
}
