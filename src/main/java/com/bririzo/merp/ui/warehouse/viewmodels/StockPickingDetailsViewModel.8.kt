package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StockPickingDetailsViewModel(
    private val stockPickingType: StockPickingType,
    internal val stockPickingDetailsRepository: StockPickingDetailsRepository,
    private val getStockPickingItemsDataUseCase: GetStockPickingItemsDataUseCase,
    private val updateStockQuantPackageUseCase: UpdateStockQuantPackageUseCase
) : ViewModel() {

    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    /**
     * Replays the last event to a new collector; with one extra slot and DROP_OLDEST, emit never
     * suspends.
     */
    private val _stockPickingEvent =
        MutableSharedFlow<com.bririzo.merp.util.StockPickingEvent>(1, extraBufferCapacity = 1, onBufferOverflow = DROP_OLDEST)
    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Empty)
    val stockPickingListItems: StateFlow<UiState<StockPickingListItems>> = _stockPickingItemsData.map { data ->
        withContext(Dispatchers.Default) {
            // The mapping runs on Dispatchers.Default, keeping the transform off the main thread.
            transform(data) { it.stockPickingListItems }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UiState.Empty)

    internal fun updateAfterPutInPack(productPackaging: ProductPackaging?) {
        // Without a chosen packaging, or on a server older than v15, only a full reload is done
        // and no package type is set.
        if (productPackaging == null || !ErpService.getInstance().isV15AndHigher) {
            reloadPickingWithOperations()
            return
        }

        // Snapshot the done destination packages before reloading, so the difference taken
        // afterwards holds only the packages this pack action created.
        val initialDestPkgIds = getDoneDestinationPackageIds()
        // On v19 and higher the entire-package choice comes from settings; older servers take it
        // from the picking type.
        val areEntirePackagesMoved = if (ErpService.getInstance().isV19andHigher) {
            settings?.isVentorEntirePackage == true
        } else {
            stockPickingType.isShowEntirePackages
        }

        _loadingState.value = LoadingState.Loading()
        viewModelScope.launch(Dispatchers.IO) {
            when (val newPickingResult = stockPickingDetailsRepository.loadPicking(pickingValue.id)) {
                is Try.Success -> {
                    val newPicking = newPickingResult.value
                    // Update the current picking within viewModel
                    updatePicking {
                        newPicking
                    }

                    // This collect must finish before the ids are read again, because
                    // getDoneDestinationPackageIds reads _stockPickingItemsData.
                    getStockPickingItemsDataUseCase(areEntirePackagesMoved, pickingValue)
                        .collect { _stockPickingItemsData.value = it }

                    // Packages that became done destinations after packing get the chosen package type
                    val newDoneDestPkgIds = getDoneDestinationPackageIds() - initialDestPkgIds
                    if (newDoneDestPkgIds.isNotEmpty()) {
                        val packageTypeField = ErpRecord("package_type_id", productPackaging.id)
                        // Every new package gets the same package_type_id record; for new ids {7,
                        // 9} that gives {7 → field, 9 → field}.
                        val updatedPkgs = newDoneDestPkgIds.associateWith { packageTypeField }

                        val resultFlow = updateStockQuantPackageUseCase(updatedPkgs)
                        resultFlow.collectUiState(_loadingState) { }
                    } else {
                        // Nothing to update, so loading is cleared here; no flow is collected on
                        // this path to do it.
                        _loadingState.value = LoadingState.NotLoading
                    }
                }

                is Try.Error -> _stockPickingEvent.emit(StockPickingEvent.Finish)
            }
        }
    }

    private fun getDoneDestinationPackageIds(): Set<ErpId> {
        // Yields an empty set while no data is loaded. The destination package of the pack
        // operation wins over the package level's package; operations with neither are skipped.
        return _stockPickingItemsData.value.getOrNull()
            ?.stockPickingListItems
            ?.completeOperations?.mapNotNull { op ->
                op.packOperation?.destinationPackage?.key ?: op.packageLevel?.`package`?.key
            }?.toSet() ?: emptySet()
    }

    fun askUnpackPackage(stockPackageLevel: StockPackageLevel) {
        viewModelScope.launch {
            val resultFlow = assignUserIfNeeded()
            // The unpack prompt is emitted through collectUiState on the result of
            // assignUserIfNeeded.
            resultFlow.collectUiState(_loadingState) {
                _stockPickingEvent.emit(StockPickingEvent.AskUnpackPackage(stockPackageLevel))
            }
        }
    }

    fun addLogNote(note: String) {
        val value = pickingValue
        viewModelScope.launch(Dispatchers.IO) {
            com.bririzo.merp.ui.warehouse.analytics.Events.eventPickingDetails("addLogNote")
            when (val result = stockPickingDetailsRepository.addLogNote(value.id, note)) {
                is Try.Success -> _stockPickingEvent.emit(StockPickingEvent.Message(R.string.log_note_saved))
                else -> Unit
            }
        }
    }

    fun updateStockNote(note: String) {
        val currentValue = pickingValue
        // An unchanged note sends no request.
        if (note == currentValue.note) {
            return
        }
        _loadingState.value = LoadingState.Loading()
        com.bririzo.merp.ui.warehouse.analytics.Events.eventPickingDetails("updateStockNote")
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = stockPickingDetailsRepository.updateStockNote(currentValue.id, note)) {
                is Try.Success -> {
                    // The local picking takes the note only after the server accepted it.
                    currentValue.put("note", note)
                    _loadingState.value = LoadingState.NotLoading
                    updatePicking {
                        currentValue
                    }
                }

                is Try.Error -> _loadingState.value = LoadingState.Error()
            }
        }
    }
}
