/*
 * Gives the UI the pallet transfer items as a StateFlow of UiState, built from a use case. Each
 * read of factory builds a new factory, and that factory wires a fresh repository and use case
 * into every ViewModel it creates.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.adapters.PalletTransferItem
import com.bririzo.merp.ui.warehouse.domain.GetAllPalletTransferItemsUseCase
import com.bririzo.merp.ui.warehouse.repositories.PalletTransfersRepositoryImpl
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class AllPalletTransfersViewModel(
    getAllPalletTransferItemsUseCase: GetAllPalletTransferItemsUseCase
) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory
            get() = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val repository = PalletTransfersRepositoryImpl()
                    val getAllItemsUseCase = GetAllPalletTransferItemsUseCase(repository)
                    // Ignores modelClass and always returns this ViewModel, cast unchecked to T.
                    return AllPalletTransfersViewModel(getAllItemsUseCase) as T
                }
            }
    }

    /**
     * Starts at Loading and collects the use case's flow only while it has subscribers, stopping
     * at once when the last one leaves.
     */
    val items: StateFlow<UiState<List<PalletTransferItem>>> = getAllPalletTransferItemsUseCase()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.Loading)
}
