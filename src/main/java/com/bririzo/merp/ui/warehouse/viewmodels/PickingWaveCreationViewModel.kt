/*
 * Holds the list of locations and transfers a user collects before starting a picking wave or a
 * batch, and publishes it as flows for the screen. Locations and transfers come in through
 * applyLocation, applyPicking and applyPickings. These check for duplicates and, for single
 * transfers, for a mismatched picking type, report problems on the loading-state flow and then
 * update the item list; removeItem undoes entries. In batch mode each location row waits for one
 * transfer, so the scan mode alternates between locations and transfers, while wave mode only
 * collects transfers. startWave passes the collected items to the batch or wave use case.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListItem
import com.bririzo.merp.ui.warehouse.domain.CreateBatchUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.ForceCallPickingUseCase
import com.bririzo.merp.ui.warehouse.framents.CreateWaveScanMode
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenAction
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenState
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class PickingWaveCreationViewModel(
    val waveCreationMode: WaveCreationMode,
    internal val listType: ListType,
    private val forceCallPickingUseCase: ForceCallPickingUseCase,
    private val createWaveUseCase: CreateWaveUseCase,
    private val createBatchUseCase: CreateBatchUseCase
) : ViewModel() {
    /**
     * Items are kept newest first because every add inserts at index 0; the search domains, scan
     * mode and screen state are all derived from this list.
     */
    internal val _createWaveListItems = MutableStateFlow(listOf<CreateWaveListItem>())
    val createWaveListItems: StateFlow<List<CreateWaveListItem>> = _createWaveListItems

    /**
     * A default MutableSharedFlow has no replay, so errors and progress emitted while nothing is
     * collecting are dropped.
     */
    internal val _loadingState = MutableSharedFlow<LoadingState>()
    val loadingState: Flow<LoadingState> = _loadingState

    /**
     * One-shot screen events; ExpectedBarcodeScan follows a successful applyLocation, and an
     * applyPickings call in which no transfer was a duplicate.
     */
    internal val _screenAction = MutableSharedFlow<PickingWaveCreationScreenAction>()
    val screenAction: Flow<PickingWaveCreationScreenAction> = _screenAction

    /**
     * Each read builds a new flow from ScanStateFlow over the item list, shared while subscribed
     * and starting from a default screen state until it emits.
     */
    val pickingWaveCreationScreenState: StateFlow<PickingWaveCreationScreenState>
        get() = ScanStateFlow(createWaveListItems, this).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            PickingWaveCreationScreenState()
        )

    /**
     * Produces one neq filter per batch row, so the location search cannot offer a location
     * already in use; rows at locations 4 and 9 give two filters, on ids 4 and 9.
     */
    val domainForLocationSearch: Array<Any> get() {
        return _createWaveListItems.value.filterIsInstance<CreateWaveListItem.CreateBatchPickingItem>()
            .map { OEDomain.neq("id", it.location.id) }.toTypedArray()
    }

    val domainForPickingsSearch: Array<Any> get() {
        // Collects every transfer already in the list; batch rows that are still waiting
        // contribute nothing.
        val transfers = _createWaveListItems.value.mapNotNull {
            when (it) {
                is CreateWaveListItem.CreateBatchPickingItem -> it.stockPicking
                is CreateWaveListItem.CreatePickingWaveItem -> it.stockPicking
            }
        }
        // For transfers 10 and 11, both of type 3, this yields neq id 10, neq id 11,
        // picking_type_id in [3] and then the READY filters; with no transfers, only the READY
        // filters remain.
        return (transfers.map { OEDomain.neq("id", it.id) } +
                (transfers.mapNotNull { it.pickingType?.key }.distinct().takeIf { it.isNotEmpty() }
                    ?.let { listOf(OEDomain.`in`("picking_type_id", it)) } ?: listOf()) +
                StockPickingDomain.READY.domain).toTypedArray()
    }

    val scanMode: CreateWaveScanMode get() {
        return getScanMode(_createWaveListItems.value)
    }

    /**
     * In wave mode this is always transfer scanning; in batch mode a location row without a
     * transfer forces transfer scanning, so an empty list or fully filled rows ask for a location.
     */
    internal fun getScanMode(items: List<Any?>): CreateWaveScanMode =
        if (waveCreationMode == WaveCreationMode.MODE_PICKING_WAVE) {
            CreateWaveScanMode.SCAN_STOCK_PICKING
        } else if (items.any {
                it is CreateWaveListItem.CreateBatchPickingItem && it.stockPicking == null
            }) {
            CreateWaveScanMode.SCAN_STOCK_PICKING
        } else {
            CreateWaveScanMode.SCAN_LOCATION
        }

    fun applyLocation(location: StockLocation) {
        val currentItems = _createWaveListItems.value
        // A location already used by a batch row is rejected with its name in the message, and the
        // list stays unchanged.
        if (currentItems.any {
                it is CreateWaveListItem.CreateBatchPickingItem &&
                        it.location.id == location.id
            }) {
            viewModelScope.launch {
                _loadingState.emit(
                    LoadingState.Error(
                        R.string.toast_location_already_added,
                        listOf(location.name)
                    )
                )
            }
            return
        }
        // The new location row starts without a transfer, which switches scanMode to transfer
        // scanning until one is attached.
        _createWaveListItems.update { currentItems ->
            currentItems.toMutableList().also {
                it.add(0, CreateWaveListItem.CreateBatchPickingItem(location))
            }
        }
        viewModelScope.launch {
            _screenAction.emit(PickingWaveCreationScreenAction.ExpectedBarcodeScan)
        }
    }

    fun applyPicking(picking: StockPicking) {
        val currentItems = _createWaveListItems.value
        val transfers = currentItems.mapNotNull {
            when (it) {
                is CreateWaveListItem.CreateBatchPickingItem -> it.stockPicking
                is CreateWaveListItem.CreatePickingWaveItem -> it.stockPicking
            }
        }
        // Duplicates are checked before the type, so a repeated transfer always reports as already
        // added.
        if (!checkPickingNotAdded(picking.id)) {
            viewModelScope.launch {
                _loadingState.emit(
                    LoadingState.Error(
                        R.string.toast_transfer_already_added,
                        listOf(picking.name)
                    )
                )
            }
            return
        }
        // The new transfer must share its picking type key with at least one listed transfer. For
        // example, listed types 5 and 5 with an incoming type 7 are rejected. The message names
        // the first transfer's type, and if that type has no name the rejection shows no message.
        if (transfers.isNotEmpty() && transfers.none { it.pickingType?.key == picking.pickingType.key }) {
            transfers.firstOrNull()?.pickingType?.value?.let { pickingTypeName ->
                viewModelScope.launch {
                    _loadingState.emit(
                        LoadingState.Error(
                            R.string.toast_transfer_incorrect_type,
                            listOf(picking.name, pickingTypeName)
                        )
                    )
                }
            }
            return
        }
        viewModelScope.launch {
            // Every state from the use case is forwarded as loading state, but only a success
            // changes the list.
            forceCallPickingUseCase(picking)
                .onEach { _loadingState.emit(it.asLoadingState()) }
                .filterIsInstance<UiState.Success<StockPicking>>()
                .map { it.data }
                .collect { stockPicking ->
                    _createWaveListItems.update { latestItems ->
                        latestItems.toMutableList().also {
                            when (waveCreationMode) {
                                WaveCreationMode.MODE_BATCH_PICKING -> {
                                    // Attach the picking to the location still waiting for one
                                    val index = it.indexOfFirst { item ->
                                        item is CreateWaveListItem.CreateBatchPickingItem && item.stockPicking == null
                                    }
                                    // With no waiting location row, for example because it was
                                    // removed during the call, the fetched transfer is discarded.
                                    if (index != -1) {
                                        it[index] = (it[index] as CreateWaveListItem.CreateBatchPickingItem)
                                            .copy(stockPicking = stockPicking)
                                    }
                                }

                                WaveCreationMode.MODE_PICKING_WAVE -> {
                                    it.add(
                                        0,
                                        CreateWaveListItem.CreatePickingWaveItem(stockPicking)
                                    )
                                }
                            }
                        }
                    }
                }
        }
    }

    fun applyPickings(pickings: List<StockPicking>) {
        if (pickings.isEmpty()) return
        // Each picking is checked only against the list as it stands at this call, not against the
        // others in the same batch.
        val (newTransfers, addedTransfers) = pickings.partition { checkPickingNotAdded(it.id) }
        viewModelScope.launch {
            // One error is emitted per duplicate, in input order, before the list is updated.
            _loadingState.emitAll(addedTransfers.asFlow().map {
                LoadingState.Error(R.string.toast_transfer_already_added, listOf(it.name))
            })
            // New transfers are added as wave items ahead of the existing ones and keep their
            // input order; no picking-type check is made here.
            _createWaveListItems.update { currentItems ->
                newTransfers.map { CreateWaveListItem.CreatePickingWaveItem(it) } + currentItems
            }
            // The scan prompt is skipped whenever any picking was a duplicate.
            if (addedTransfers.isEmpty()) {
                _screenAction.emit(PickingWaveCreationScreenAction.ExpectedBarcodeScan)
            }
        }
    }

    fun removeItem(item: CreateWaveListItem) {
        _createWaveListItems.update { currentItems ->
            when (item) {
                is CreateWaveListItem.CreateBatchPickingItem -> {
                    // Removing a batch row that has a transfer only detaches that transfer,
                    // leaving the location row waiting again. A row without a transfer is dropped
                    // entirely, matched by equality.
                    item.stockPicking?.let { picking ->
                        currentItems.map {
                            if (it is CreateWaveListItem.CreateBatchPickingItem &&
                                it.stockPicking?.id == picking.id
                            ) {
                                it.copy(stockPicking = null)
                            } else {
                                it
                            }
                        }
                    } ?: currentItems.filter { it != item }
                }

                is CreateWaveListItem.CreatePickingWaveItem -> {
                    // Wave items are matched by transfer id, so every item with that id is
                    // removed.
                    currentItems.filter {
                        !(it is CreateWaveListItem.CreatePickingWaveItem &&
                                it.stockPicking.id == item.stockPicking.id)
                    }
                }
            }
        }
    }

    fun startWave(shouldProcess: Boolean) {
        val items = _createWaveListItems.value
        val createWaveUseCaseCall = when (waveCreationMode) {
            WaveCreationMode.MODE_BATCH_PICKING -> {
                // All batch rows are passed, including those still waiting for a transfer.
                createBatchUseCase(items.filterIsInstance<CreateWaveListItem.CreateBatchPickingItem>())
            }

            WaveCreationMode.MODE_PICKING_WAVE -> {
                // The boolean flag is true only when the list type is CLUSTER_PICKING.
                createWaveUseCase(
                    items.filterIsInstance<CreateWaveListItem.CreatePickingWaveItem>()
                        .map { it.stockPicking },
                    listType == ListType.CLUSTER_PICKING
                )
            }
        }
        // The chosen use case result is handed, together with shouldProcess, to the two-argument
        // startWave overload.
        startWave(createWaveUseCaseCall, shouldProcess)
    }

    /**
     * True when no listed item, batch or wave, already holds a transfer with this id.
     */
    private fun checkPickingNotAdded(pickingId: ErpId) =
        _createWaveListItems.value.isEmpty() ||
                _createWaveListItems.value.none {
                    when (it) {
                        is CreateWaveListItem.CreateBatchPickingItem -> it.stockPicking?.id == pickingId
                        is CreateWaveListItem.CreatePickingWaveItem -> it.stockPicking.id == pickingId
                    }
                }
}
