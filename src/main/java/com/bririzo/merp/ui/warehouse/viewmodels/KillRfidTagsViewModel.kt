/*
 * Collects scanned RFID tags, looks each new EPC up into an item state, and lets the user select
 * tags and kill them through the kill use case. applyRfidTags fills a map keyed by EPC, while the
 * selection is a separate set of EPCs. The public flows combine the two for the list rows, the
 * selected/all counter and the kill button. kill works on a snapshot of the selection and then
 * removes the killed EPCs from both the map and the selection. clear cancels pending lookups
 * before emptying both.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bririzo.merp.R
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.domain.KillRfidTagUseCase
import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class KillRfidTagsViewModel(
  private val getRfidTagItemUseCase: GetRfidTagItemUseCase,
  private val killRfidTagUseCase: KillRfidTagUseCase,
  private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel() {

  private val _selectedTags = MutableStateFlow<Set<String>>(setOf())
  private val _rfidTagItems = MutableStateFlow<Map<String, RfidTagItemState>>(mapOf())
  private val _killState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
  val killState: StateFlow<LoadingState> = _killState

  /**
   * Parent of every lookup coroutine and a child of the viewModelScope job. clear cancels and
   * replaces it, so a lookup still running cannot write its results back after a clear.
   */
  private var lookupParentJob = Job(viewModelScope.coroutineContext[Job])

  private val _screenAction = MutableSharedFlow<KillRfidTagsScreenAction>()
  val screenAction: Flow<KillRfidTagsScreenAction> = _screenAction

  /**
   * Builds one row per EPC in the map; a selected EPC that has no map entry produces no row.
   */
  val checkedRfidTagItemStates = combine(_rfidTagItems, _selectedTags) { rfidTagItems, selectedEpcs ->
    rfidTagItems.map { (epc, state) ->
      CheckedData(WriteRfidTagItem(state), selectedEpcs.contains(epc))
    }
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), listOf())

  val checkedToAll = combine(_selectedTags, _rfidTagItems) { selectedEpcs, rfidTagItemStates ->
    val selected = selectedEpcs.count { rfidTagItemStates.containsKey(it) }
    val all = rfidTagItemStates.size
    selected to all
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0 to 0)

  /**
   * Stays disabled while a kill is in progress.
   */
  val killEnabled = combine(_selectedTags, _killState) { selectedEpcs, killState ->
    selectedEpcs.isNotEmpty() && killState !is LoadingState.Loading
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

  fun applyRfidTags(tags: List<RfidTagData>, eanNomenclatureSupport: Boolean, proprietaryNomenclatureSupport: Boolean) {
    val rfidTagItems = _rfidTagItems.value
    // Skips any EPC already in the map, whatever its state, so an Error entry is not looked up
    // again until clear.
    val tagsToApply = tags.filter { rfidTagData -> !rfidTagItems.containsKey(rfidTagData.tag) }
    if (tagsToApply.isEmpty()) return
    viewModelScope.launch(defaultDispatcher + lookupParentJob) {
      // Loading and Error emissions mark every tag in the batch. Success writes only the items it
      // returns, so a batch tag missing from the result keeps its earlier state.
      getRfidTagItemUseCase(tagsToApply, eanNomenclatureSupport, proprietaryNomenclatureSupport).collectLatest { uiState ->
        val newRfidTagItems = when (uiState) {
          is UiState.Error -> tagsToApply.associate { rfidTagData -> rfidTagData.tag to RfidTagItemState.Error(rfidTagData) }
          is UiState.Loading -> tagsToApply.associate { rfidTagData -> rfidTagData.tag to RfidTagItemState.Loading(rfidTagData) }
          is UiState.Success -> uiState.value.associate { rfidTagItem -> rfidTagItem.rfidTagData.tag to RfidTagItemState.Success(rfidTagItem) }
        }
        // Later keys overwrite earlier ones, and update merges safely when several batches finish
        // concurrently.
        _rfidTagItems.update { it + newRfidTagItems }
      }
    }
  }

  fun kill() {
    // Tags selected after this point are not part of this run.
    val selectedEpcs = _selectedTags.value
    if (selectedEpcs.isEmpty()) return
    viewModelScope.launch(defaultDispatcher) {
      val total = selectedEpcs.size
      val killedEpcs = mutableSetOf<String>()
      var epcs: List<String> = selectedEpcs.toList()
      // Makes up to KILL_ATTEMPTS passes, each trying the remaining EPCs one at a time. Progress
      // is killed over total: with 4 selected and 1 killed it shows 25.
      repeat(KILL_ATTEMPTS) {
        if (epcs.isEmpty()) return@repeat
        epcs.forEach { epc ->
          _killState.update { LoadingState.Loading(R.string.progress_loading_format, listOf(killedEpcs.size * 100f / total)) }
          if (killRfidTagUseCase(epc) == KillRfidTagUseCase.Result.Success) {
            killedEpcs.add(epc)
          }
        }
        // Only EPCs that are still alive go into the next pass.
        epcs = epcs.filter { !killedEpcs.contains(it) }
      }
      _killState.update { LoadingState.NotLoading }
      // Failed EPCs stay selected and listed, so the user can start kill again.
      _selectedTags.update { old -> old - killedEpcs }
      _rfidTagItems.update { old -> old - killedEpcs }
      // The snackbar appears only if some tag survived every pass.
      if (epcs.isNotEmpty()) {
        _screenAction.emit(KillRfidTagsScreenAction.ShowSnackbar(R.string.kill_tags_not_all_killed))
      }
    }
  }

  fun getRfidTagItem(epc: String): RfidTagItem? {
    // Returns null unless the lookup for this EPC succeeded.
    return (_rfidTagItems.value[epc] as? RfidTagItemState.Success)?.rfidTagItem
  }

  fun checkItem(epc: String, isChecked: Boolean) {
    _selectedTags.update { old -> if (isChecked) old + epc else old - epc }
  }

  fun checkAll(isChecked: Boolean) {
    // Select-all takes the map keys at the moment of the call; tags added later are not selected.
    _selectedTags.update { if (isChecked) _rfidTagItems.value.keys.toSet() else setOf() }
  }

  fun clear() {
    lookupParentJob.cancel()
    lookupParentJob = Job(viewModelScope.coroutineContext[Job])
    _rfidTagItems.update { mapOf() }
    _selectedTags.update { setOf() }
  }

  companion object {
    private const val KILL_ATTEMPTS = 3

    /**
     * The handler provider is passed on unevaluated to the kill use case.
     */
    fun getFactory(rfidHandlerProvider: () -> RfidHandler): ViewModelProvider.Factory {
      return viewModelFactory {
        initializer {
          val getRfidTagItemUseCase = GetRfidTagItemUseCase(InfoRepositoryImpl(), CachedWarehouseTransferRepositoryImpl())
          val killRfidTagUseCase = KillRfidTagUseCase(rfidHandlerProvider)
          KillRfidTagsViewModel(getRfidTagItemUseCase, killRfidTagUseCase)
        }
      }
    }
  }
}
