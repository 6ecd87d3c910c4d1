/*
 * Holds the pallet and destination selections for a pallet move and submits the move. Locations
 * come in through applyLocation or the direct setters, and the two selection flows drive the
 * derived enabled flags for the destination and create buttons. create reads both selections, runs
 * the use case in viewModelScope, and feeds loading progress into _loadingState through
 * collectUiState. The result callback clears the selection and emits a toast action, and the
 * factory wires the use case to its repository.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.domain.CreatePalletTransferUseCase
import com.bririzo.merp.ui.warehouse.framents.PalletTransfersScreenAction
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.repositories.PalletTransfersRepositoryImpl
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PalletTransfersViewModel(
    private val createPalletTransferUseCase: CreatePalletTransferUseCase,
) : ViewModel() {

    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    /**
     * An Error is passed on at once, while other states wait 200 ms and are dropped if a newer
     * state arrives first, so a short load may never show as loading.
     */
    val loadingState = _loadingState.debounce {
        if (it is LoadingState.Error) 0
        else 200
    }

    /**
     * It has no replay, so an action emitted while nothing collects is not delivered later.
     */
    internal val _palletTransfersScreenAction = MutableSharedFlow<PalletTransfersScreenAction>()
    val palletTransfersScreenAction: SharedFlow<PalletTransfersScreenAction> = _palletTransfersScreenAction

    private val _pallet = MutableStateFlow<ErpIdPair?>(null)
    val pallet: StateFlow<ErpIdPair?> = _pallet

    private val _destination = MutableStateFlow<ErpIdPair?>(null)
    val destination: StateFlow<ErpIdPair?> = _destination

    /**
     * This stays false until a collector subscribes, and the upstream stops when none remain.
     */
    val destinationButtonEnabled = _pallet.map {
        it != null
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = false,
    )

    val createButtonEnabled = combine(
        _pallet,
        _destination
    ) { pallet, destination ->
        pallet != null && destination != null
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = false,
    )

    fun applyPallet(pallet: ErpIdPair) {
        _pallet.update { pallet }
    }

    fun applyDestination(destination: ErpIdPair) {
        _destination.update { destination }
    }

    /**
     * A pallet location always replaces the pallet, but a non-pallet location is ignored until a
     * pallet is chosen.
     */
    fun applyLocation(location: StockLocation) {
        if (location.isPallet) {
            applyPallet(pallet=ErpIdPair(location))
        } else {
            if (_pallet.value == null) return
            applyDestination(destination=ErpIdPair(location))
        }
    }

    /**
     * Clearing both selections also turns both button flags false.
     */
    fun cancel() {
        _pallet.update { null }
        _destination.update { null }
    }

    fun create() {
        // If either selection or its key is null, nothing is sent and no feedback is given.
        val pallet = _pallet.value ?: return
        val destination = _destination.value ?: return

        val palletId = pallet.key ?: return
        val destinationId = destination.key ?: return

        viewModelScope.launch {
            createPalletTransferUseCase.invoke(
                palletId = palletId,
                destinationLocationId = destinationId,
            ).collectUiState(
                loadingState = _loadingState
            ) { response ->
                cancel()
                _palletTransfersScreenAction.emit(
                    PalletTransfersScreenAction.ShowToast(
                        messageId = R.string.message_pallet_has_been_successfully_moved,
                    )
                )
            }
        }

    }

    companion object {
        /**
         * The getter builds a new factory on each access.
         */
        val factory: ViewModelProvider.Factory
            get() = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return PalletTransfersViewModel(
                        createPalletTransferUseCase = CreatePalletTransferUseCase(
                            palletTransfersRepository = PalletTransfersRepositoryImpl()
                        )
                    ) as T
                }
            }
    }
}
