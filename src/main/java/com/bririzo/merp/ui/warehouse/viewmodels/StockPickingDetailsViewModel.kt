/*
 * Drives a warehouse transfer (stock picking) details screen. It keeps three sources of state: the
 * current picking, stored with a revision counter; the loaded items data, meaning the lines still
 * to pick and the complete lines; and the warehouse. List, SKU/item and combined picking-data
 * flows are derived from these. Most user actions first run assignUserIfNeeded and then hand its
 * result to a collector that acts back on this view model. Outcomes reach the UI through shared
 * flows for picking events, start-transfer events and screen actions, plus one loading-state flow.
 * When the transfer screen returns a processed line, continueTransferProcessing records the
 * processed ids and asks suggestNextProduct whether to open the next line or to auto-validate or
 * reload. A later updateProcessedPackOperations reloads just those recorded operations. Team-mode
 * helpers can block validation, put in pack and quantity edits, or reroute them.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter.ListItem
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.PackOperationDetailItem
import com.bririzo.merp.ui.warehouse.domain.AssignStockPickingUserUseCase
import com.bririzo.merp.ui.warehouse.domain.FindPackOperationDetailItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseTransferInitialDataUseCase
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchPackagingUseCase
import com.bririzo.merp.ui.warehouse.domain.UndoneQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingData
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEndReason
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeQuantityOutcome
import com.bririzo.merp.ui.warehouse.teammode.ui.TEAM_MODE_END_STATE_READ_TIMEOUT
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeLineNavigation
import com.bririzo.merp.ui.warehouse.teammode.ui.applyTeamModeQuantity
import com.bririzo.merp.ui.warehouse.teammode.ui.blockedMessage
import com.bririzo.merp.ui.warehouse.teammode.ui.concernsPicking
import com.bririzo.merp.ui.warehouse.teammode.ui.messageRes
import com.bririzo.merp.ui.warehouse.teammode.ui.ownsTeamModeLine
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeBlocksPutInPack
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeKeepsResponsibleUser
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeLineNavigationOf
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeQuantityEditSession
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeSessionEndNotice
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeValidateGate
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.StockPickingEvent.ShowResetQtyDialog
import com.bririzo.merp.util.StockPickingEvent.ShowUndoneProductDialog
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import com.bririzo.merp.util.map
import com.google.firebase.perf.FirebasePerformance
import java.io.Serializable
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * When warehouseTransferInitialData is given, no initial load runs. Otherwise reload is passed on
 * as the startTransfer flag of the initial load. openItemByScannedCode is read on every emission
 * of getActiveBarcode and by getProductIdFromMatchedOperation, so assigning it later changes what
 * those return.
 */
class StockPickingDetailsViewModel(
    val stockPickingType: StockPickingType,
    stockPicking: StockPicking,
    warehouseTransferInitialData: WarehouseTransferInitialData? = null,
    reload: Boolean = false,
    var openItemByScannedCode: String? = null,
    internal val stockPickingDetailsRepository: StockPickingDetailsRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync,
    private val validateStockPickingUseCase: ValidateStockPickingUseCase,
    private val assignStockPickingUserUseCase: AssignStockPickingUserUseCase,
    private val putInPackUseCase: PutInPackUseCase,
    private val undoneQtyUseCase: UndoneQtyUseCase,
    private val findPackOperationDetailItemUseCase: FindPackOperationDetailItemUseCase,
    private val getStockPickingItemsDataUseCase: GetStockPickingItemsDataUseCase,
    private val getWarehouseTransferInitialDataUseCase: GetWarehouseTransferInitialDataUseCase,
    private val searchPackagingUseCase: SearchPackagingUseCase,
    private val updateStockQuantPackageUseCase: UpdateStockQuantPackageUseCase,
) : ViewModel() {
    /**
     * Read-only view of _startTransferEvent, assigned in init so collectors can observe but not
     * emit.
     */
    val startTransferEvent: SharedFlow<StartTransferEvent>
    val warehouseTransferScreenAction: Flow<WarehouseTransferScreenAction>
    /**
     * Single loading state shared by all actions. It is internal so the collectors created here
     * can write it. The UI reads it through loadingState, which debounces it.
     */
    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    /**
     * A MutableSharedFlow with the default settings has no replay and no buffer. An event emitted
     * while nothing collects is dropped, and emit suspends until every current collector has taken
     * it.
     */
    internal val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>()
    internal val _startTransferEvent = MutableSharedFlow<StartTransferEvent>()
    internal val _warehouseTransferScreenAction = MutableSharedFlow<WarehouseTransferScreenAction>()
    /**
     * Stays Loading until init copies the warehouse from the initial data or the initial-load
     * collector fills it. settings returns null while this is not Success.
     */
    internal val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.Loading())
    /**
     * Starts at revision 0. Every change goes through updatePicking. Because the revision is part
     * of the data class equality, each real update yields a new StateFlow value even when the
     * picking content compares equal.
     */
    private val _picking = MutableStateFlow(
        RevisionedPicking(
            0,
            stockPicking,
        )
    )
    /**
     * The responsible user the picking had when this view model was created. It is private, and
     * nothing in this class writes it again.
     */
    private val _initialResponsibleUser = MutableStateFlow(stockPicking.responsibleUser)
    /**
     * Set from each transfer result in continueTransferProcessing and copied into every
     * StartTransferEvent built here.
     */
    private val _transferFragmentPickingNoteWasClosed = AtomicBoolean(false)
    private val _productInfoLayoutWasClosed = AtomicBoolean(false)
    /**
     * Combined into pickingNoteUiData. closeNote sets it to true, which re-emits the current note
     * as closed.
     */
    private val _pickingNoteWasClosed = MutableStateFlow(false)
    /**
     * Index in operationsToPick of the last finished line; -1 means none. suggestNextProduct moves
     * it, startNextProduct opens the line at index + 1, and isLastLine compares it with size - 2.
     */
    internal val finishedOperationIndex = AtomicInteger(-1)
    /**
     * Set to true by autoValidateOrReloadPicking on ERP 11 and higher instead of validating at
     * once. checkAndValidatePicking clears it.
     */
    private val _validatePending = AtomicBoolean(false)
    /**
     * Only ever set to true, and only in continueTransferProcessing for a result that was not
     * skipped.
     */
    private val _lineWasApplied = AtomicBoolean(false)
    private var analyticSession: String? = null
    internal val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.loading)

    val stockPickingListItems: StateFlow<UiState<StockPickingListItems>>

    val skuAndItemsData: StateFlow<UiState<SkuAndItemsData>>

    internal val stockPickingData: StateFlow<UiState<StockPickingData>>
    /**
     * Keeps insertion order.
     */
    internal val processedPackOperations: MutableSet<ErpId> = LinkedHashSet<ErpId>()
    /**
     * Cleared together with processedPackOperations in updateProcessedPackOperations. An id is
     * removed from it whenever the same id is recorded as processed.
     */
    internal val splittedPackOperations: MutableSet<ErpId> = LinkedHashSet<ErpId>()

    /**
     * The init block reads only fields declared above it or getters without backing fields, such
     * as picking and stockPickingItemsData, so no property is read before it is initialised.
     */
    init {
        this.startTransferEvent = this._startTransferEvent
        this.warehouseTransferScreenAction = this._warehouseTransferScreenAction

        // UiState.map keeps Loading and Error as they are and maps only Success. WhileSubscribed
        // keeps the upstream active only while the UI collects, and the first value is Loading.
        this.stockPickingListItems =
            this.stockPickingItemsData.map { uiState ->
                uiState.map { stockPickingItemsData -> stockPickingItemsData.stockPickingListItems }
            }.stateIn(
                this.viewModelScope,
                SharingStarted.WhileSubscribed(),
                UiState.Loading()
            )
        this.skuAndItemsData =
            StockPickingDetailsSkuAndItemsFlow(this.stockPickingItemsData, this).stateIn(
                this.viewModelScope,
                SharingStarted.WhileSubscribed(),
                UiState.Loading()
            )
        // Emits Success only when both the SKU data and the list items are Success. During a
        // reload, when items go back to loading, it falls back to loading, and getPackCount and
        // getPickingDataUpdate emit nothing until both are Success again.
        this.stockPickingData = combine(
            this.picking, this.skuAndItemsData,
            this.stockPickingListItems
        ) { currentPicking, skuAndItems, listItems ->
            val skuAndItemsValue = getOrNull(skuAndItems)
            val listItemsValue = getOrNull(listItems)
            if (skuAndItemsValue != null && listItemsValue != null) {
                UiState.Success(
                    StockPickingData(
                        currentPicking,
                        skuAndItemsValue,
                        listItemsValue
                    )
                )
            } else {
                UiState.loading
            }
        }.stateIn(
            this.viewModelScope,
            SharingStarted.WhileSubscribed(), UiState.loading
        )

        // Initial data given by the caller is used as it is and skips the remote load. Without it,
        // the load runs with reload as its startTransfer flag.
        if (warehouseTransferInitialData != null) {
            this._warehouse.update {
                UiState.Success(warehouseTransferInitialData.warehouse)
            }
            this._stockPickingItemsData.update {
                UiState.Success(warehouseTransferInitialData.stockPickingItemsData)
            }
        } else {
            this.loadWarehouseTransferInitialData(reload)
        }
    }

    /**
     * Picking together with a revision that is increased on every change.
     */
    data class RevisionedPicking(
        val revision: Int,
        val picking: StockPicking,
    )

    val stockPickingItemsData: StateFlow<UiState<StockPickingItemsData>>
        get() {
            return this._stockPickingItemsData
        }

    /**
     * A new WHTransferSettings instance is requested on every read, from the application, the
     * loaded warehouse and this picking type. The result is null until the warehouse is Success.
     */
    val settings: WHTransferSettings?
        get() {
            val w = getOrNull(
                this._warehouse.value
            )
            if (w != null) {
                return WHTransferSettings.getInstance(
                    ErpService.getInstance().application,
                    w, this.stockPickingType
                )
            }
            return null
        }

    /**
     * Each read builds a new flow. Example: Loading at 0 ms followed by NotLoading at 100 ms. The
     * debounce drops Loading, so only NotLoading arrives, at about 400 ms. distinctUntilChanged
     * then hides it if the previous value was also NotLoading. A short operation therefore never
     * shows a spinner.
     */
    val loadingState: Flow<LoadingState>
        get() {
            // Errors are passed on at once, other states are debounced
            return this._loadingState
                .debounce { state -> if (state is LoadingState.Error) 0L else 300L }
                .distinctUntilChanged()
        }

    val stockPickingEvent: Flow<StockPickingEvent>
        get() {
            return this._stockPickingEvent
        }

    val warehouse: StateFlow<UiState<Warehouse>>
        get() {
            return this._warehouse
        }

    /**
     * Emits the picking for every revision of _picking, and so for every updatePicking call that
     * returned a different instance.
     */
    val picking: Flow<StockPicking>
        get() = this._picking.map { it.picking }

    /**
     * Synchronous snapshot. Callers that launch coroutines capture it first, so the coroutine
     * works on the picking as it was at call time.
     */
    val pickingValue: StockPicking
        get() = this._picking.value.picking

    val initialResponsibleUser: StateFlow<ErpIdPair?>
        get() = this._initialResponsibleUser

    val transferFragmentPickingNoteWasClosed: Boolean
        get() {
            return this._transferFragmentPickingNoteWasClosed.get()
        }

    val productInfoLayoutWasClosed: Boolean
        get() {
            return this._productInfoLayoutWasClosed.get()
        }

    /**
     * Null notes are dropped, repeated notes are dropped, and then blank notes are dropped.
     * Nothing is emitted until a non-blank note has arrived. After that, closing the note re-emits
     * the same note with wasClosed set to true.
     */
    val pickingNoteUiData: Flow<PickingNoteUiData>
        get() {
            val p = this.picking.mapNotNull { it.note }
            return p.distinctUntilChanged()
                .mapNotNull { note -> note.takeIf { it.isNotBlank() } }
                .combine(this._pickingNoteWasClosed) { note, wasClosed ->
                    PickingNoteUiData(note, wasClosed)
                }
        }

    val validatePending: Boolean
        get() {
            return this._validatePending.get()
        }

    val lineWasApplied: Boolean
        get() {
            return this._lineWasApplied.get()
        }

    /**
     * Counts lines to pick that are either a pack operation with productQTY above zero or a
     * package level not yet done. Example: lines with qty 2, qty 0 and an undone package level
     * give 2. The result is 0 while the items are not Success.
     */
    val todoQty: Int
        get() {
            var todoQty = 0
            val data: StockPickingItemsData? =
                getOrNull(
                    this._stockPickingItemsData.value
                )
            val operationsToPick = data?.stockPickingListItems?.operationsToPick
            if (operationsToPick == null) {
                return todoQty
            }

            for (item in operationsToPick) {
                val po = item.packOperation
                val packageLevel = item.packageLevel
                if ((po != null && po.productQTY > 0f)
                    || (packageLevel != null && !packageLevel.isDone)
                ) {
                    todoQty++
                }
            }

            return todoQty
        }

    val doneQty: Int
        get() {
            val data: StockPickingItemsData? =
                getOrNull(
                    this._stockPickingItemsData.value
                )
            // Number of complete lines, or 0 while the items are not Success.
            return data?.stockPickingListItems?.completeOperations?.size ?: 0
        }

    /**
     * Walks the lines to pick and then the complete lines. It collects the product key of each
     * pack operation that has an id, keeping first-seen order and skipping repeats. While the
     * items are not loaded it returns an empty list.
     */
    val qualityCheckProductIds: List<ErpId>
        get() {
            val data: StockPickingItemsData? =
                getOrNull(
                    this._stockPickingItemsData.value
                )
            val listItems = data?.stockPickingListItems
            if (listItems == null) {
                return emptyList()
            } else {
                val q = ArrayList<StockMoveAdapter.ListItem>(listItems.operationsToPick)
                q.addAll(listItems.completeOperations)
                val ids: MutableList<ErpId> = mutableListOf()
                for (qli in q) {
                    val qPO = qli.packOperation
                    val productId = if (qPO != null && qPO.id != null) qPO.product?.key else null
                    if (productId != null && !ids.contains(productId)) {
                        ids.add(productId)
                    }
                }
                return ids
            }
        }

    /**
     * Null while the warehouse, and so settings, is not loaded.
     */
    val defaultBatchMenu: String?
        get() {
            val s = this.settings
            if (s != null) {
                return s.defaultBatchMenu
            } else {
                return null
            }
        }

    fun resetFinishedOperationIndex() {
        this.finishedOperationIndex.set(-1)
    }

    data class PickingDataUpdate(
        val picking: StockPicking,
        val pickingListPackOperationData: StockPickingListItems,
    )

    /**
     * True only for a picking that has checks to do and is not DONE. Repeated equal values are not
     * re-emitted.
     */
    fun getQualityChecksAvailable(): Flow<Boolean> =
        picking.map { it.isCheckTodo && it.state != StockPickingState.DONE }.distinctUntilChanged()

    fun getPackCount(): Flow<Int> = stockPickingData.mapNotNull { getOrNull(it)?.packCount }

    fun getPickingLiveData(): Flow<StockPicking> = StockPickingDetailsPickingFlow(_picking)

    fun getSkuAndItemsLiveData(): Flow<SkuAndItemsData> = skuAndItemsData.mapNotNull { getOrNull(it) }

    fun getPickingDataUpdate(): Flow<PickingDataUpdate> = stockPickingData.mapNotNull { state ->
        getOrNull(state)?.let { PickingDataUpdate(it.picking, it.stockPickingListItems) }
    }

    fun getStockPickingValue(): Flow<StockPicking> = picking

    /**
     * The scanned code is read when each items-data value is emitted, not when the flow is
     * created. A new code therefore shows up only with the next items update.
     */
    fun getActiveBarcode(): Flow<String?> = stockPickingItemsData.map { openItemByScannedCode }

    // Returns the number of lines still to pick and the number of lines already done.
    private fun getTodoDoneQty(
        splittedPackOperationIds: Set<ErpId>,
        processedPackOperationIds: Set<ErpId>,
    ): Pair<Int, Int> {
        // Works on the current items snapshot. Both counts are 0 while the items are not Success.
        val stockPickingListItems = getOrNull(stockPickingItemsData.value)?.stockPickingListItems
        val todoPackageIds = mutableSetOf<ErpId>()
        val donePackageIds = mutableSetOf<ErpId>()

        var donePackages: Int = 0

        stockPickingListItems?.completeOperations?.forEach {
            when {
                it.packOperation != null -> {
                    todoPackageIds.add(it.packOperation.id)
                }
                it.packageLevel != null -> {
                    donePackages++
                    it.packageLevel.packOperationsForPackages?.forEach { operation ->
                        operation?.id?.let { id ->
                            donePackageIds.add(id)
                        }
                    }
                }
            }
        }

        // Example: processed {1,2}, complete plain {2,3}, splitted {1}, package inner {} gives
        // doneIds {2,3}. The operators run left to right on sets, so an id appears only once.
        val doneIds = processedPackOperationIds + todoPackageIds - splittedPackOperationIds -
            donePackageIds

        return Pair(
            stockPickingListItems?.operationsToPick?.count { listItem ->
                when {
                    listItem.packOperation != null -> {
                        !doneIds.contains(listItem.packOperation.id) &&
                            listItem.packOperation.productQTY > 0
                    }
                    listItem.packageLevel != null -> {
                        !listItem.packageLevel.isDone
                    }
                    else -> {
                        false
                    }
                }
            } ?: 0,
            doneIds.size + donePackages,
        )
    }

    val warehouseValue: Warehouse?
        get() = getOrNull(warehouse.value)

    val operationsToPickValue: List<StockMoveAdapter.ListItem>
        get() = getOrNull(stockPickingItemsData.value)?.stockPickingListItems?.operationsToPick.orEmpty()

    val completeOperationsValue: List<StockMoveAdapter.ListItem>
        get() = getOrNull(stockPickingItemsData.value)?.stockPickingListItems?.completeOperations.orEmpty()

    /**
     * Runs on the main dispatcher in viewModelScope. Every emission of the use case goes to
     * LoadWarehouseTransferInitialDataCollector together with the startTransfer flag.
     */
    private fun loadWarehouseTransferInitialData(startTransfer: Boolean = false) {
        viewModelScope.launch {
            getWarehouseTransferInitialDataUseCase.invoke(
                stockPickingType,
                pickingValue,
            ).collect(LoadWarehouseTransferInitialDataCollector(this@StockPickingDetailsViewModel, startTransfer = startTransfer))
        }
    }

    /**
     * Nothing happens until at least one line was recorded. reloadPackOperations turns the id set
     * into a request list before it launches anything, so clearing both sets right after the call
     * does not change the request. If no items are loaded, that method returns early and the ids
     * are still cleared.
     */
    fun updateProcessedPackOperations(isLastLine: Boolean = false) {
        if (!processedPackOperations.isEmpty()) {
            reloadPackOperations(processedPackOperations, isLastLine)
            processedPackOperations.clear()
            splittedPackOperations.clear()
        }
    }

    /**
     * On ERP 19 and higher the entire-packages flag comes from the warehouse settings, defaulting
     * to false. On older versions it comes from the picking type.
     */
    fun reloadPickingWithOperations(onReload: (() -> Unit)? = null) {
        val isShowEntirePackages =
            if (ErpService.getInstance().isV19andHigher) {
                settings?.isVentorEntirePackage ?: false
            } else {
                stockPickingType.isShowEntirePackages
            }

        // Loading is set on the caller's thread before the IO work starts, so the UI can show it
        // at once.
        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.loadPicking(pickingValue.id)
            when (result) {
                is Try.Success -> {
                    _loadingState.update { LoadingState.NotLoading }
                    // The picking is replaced first. The use case below reads pickingValue
                    // afterwards, so it works on the freshly loaded picking. onReload is handed to
                    // ReloadPickingCollector.
                    updatePicking { result.value }
                    getStockPickingItemsDataUseCase
                        .invoke(
                            isShowEntirePackages,
                            pickingValue,
                        ).collect(
                            ReloadPickingCollector(
                                this@StockPickingDetailsViewModel,
                                onReload = onReload,
                            ),
                        )
                }
                is Try.Error -> {
                    // Failing to reload the picking closes the screen instead of showing an error
                    // state.
                    _stockPickingEvent.emit(StockPickingEvent.Finish)
                }
            }
        }
    }

    /**
     * Without check-availability, a picking whose pack operations already exist (outside ERP 10),
     * or one not in ASSIGNED, CONFIRMED or PARTIALLY_AVAILABLE state, is only reloaded. Example: a
     * DONE picking with no check-availability goes straight to reloadPickingWithOperations.
     */
    fun loadPickingWithCheckAvailability() {
        val picking = pickingValue
        if (!picking.isShowCheckAvailibility) {
            if (picking.packOperationExist() && !ErpService.getInstance().isV10) {
                reloadPickingWithOperations()
                return
            }
            if (!picking.state.equals(StockPickingState.ASSIGNED) && !picking.state.equals(StockPickingState.CONFIRMED) && !picking.state.equals(StockPickingState.PARTIALLY_AVAILABLE)) {
                reloadPickingWithOperations()
                return
            }
        }

        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            // The result of the recompute is not checked. The reload below runs whether it
            // succeeded or failed.
            warehouseServiceAsync.recomputePackOperations(
                picking.id,
                false,
            )
            reloadPickingWithOperations()
        }
    }

    private fun reloadPackOperations(packOperationIds: Set<ErpId>, isLastLine: Boolean) {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.reloadPackOperations")
        val stockPicking = pickingValue
        // Without Success items data, nothing is reloaded and the loading state is not changed.
        val stockPickingItemsData = getOrNull(_stockPickingItemsData.value) ?: return
        // Switching the items to loading pauses the list, SKU and combined flows until the
        // repository answers.
        _stockPickingItemsData.update { UiState.loading }
        val operationsToPick = stockPickingItemsData.stockPickingListItems.operationsToPick.map { itemUI ->
            itemUI.packOperation.takeIf { it?.id in packOperationIds }?.let(::listOf)
                ?: itemUI.packageLevel?.takeIf { it.id == null }?.packOperationsForPackages?.filter { it?.id in packOperationIds }
                ?: emptyList()
        }.flatten()
        // Among the complete lines, only id-less package levels are searched, because plain
        // complete lines were already reloaded earlier.
        val completeOperations = stockPickingItemsData.stockPickingListItems.completeOperations.map { itemUI ->
            itemUI.packageLevel?.takeIf { it.id == null }?.packOperationsForPackages?.filter { it?.id in packOperationIds }
                ?: emptyList()
        }.flatten()
        // Ids of the matched operations together with their nested Odoo 11 operations, without duplicates
        val pickOperationIds = (operationsToPick + completeOperations).map { op ->
            op.packOperationsOdoo11?.mapNotNull { it?.id }.orEmpty() + op.id
        }.flatten().toSet().toList()
        // Package levels that have an id, from both lists, with each id kept once and the first
        // one winning.
        val packageLevels = (stockPickingItemsData.stockPickingListItems.operationsToPick +
                stockPickingItemsData.stockPickingListItems.completeOperations).mapNotNull {
            it.packageLevel?.takeIf { packageLevel -> packageLevel.id != null }
        }.distinctBy { it.id }
        val isShowEntirePackages = if (ErpService.getInstance().isV19andHigher) {
            settings?.isVentorEntirePackage ?: false
        } else {
            stockPickingType.isShowEntirePackages
        }
        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.reloadPackOperations(
                pickOperationIds, stockPickingItemsData.stockMoves,
                stockPicking.id, stockPicking.isNewRoutingModuleInstalled,
                isShowEntirePackages, stockPickingItemsData.packOperations.map {
                    PackOperation(
                        it
                    )
                }, packageLevels
            )
            // A failed reload replaces the items with the error state, so derived flows show an
            // error rather than the stale lines.
            _stockPickingItemsData.update {
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.error
                }
            }
            if (stockPicking.isCheckTodo) {
                viewModelScope.launch(Dispatchers.IO) { CheckTodoReloader(this@StockPickingDetailsViewModel, stockPicking).reload() }
            }
            // Ask to validate once nothing is left to pick, or after the last line
            if (getOrNull(_stockPickingItemsData.value)
                    ?.stockPickingListItems
                    ?.operationsToPick
                    .isNullOrEmpty() ||
                isLastLine
            ) {
                // A failed reload leaves no Success data, so isNullOrEmpty is true and
                // CheckAndValidatePicking is emitted in that case too.
                _stockPickingEvent.emit(StockPickingEvent.CheckAndValidatePicking)
            }
            trace.stop()
        }
    }

    fun completeTransfer() {
        viewModelScope.launch {
            // User assignment runs first. Its result and the loading state are then passed through
            // collectUiState to CompleteTransferCollector.
            collectUiState(assignUserIfNeeded(), _loadingState, CompleteTransferCollector(this@StockPickingDetailsViewModel))
        }
    }

    /**
     * The pending flag is cleared first, so a validation deferred by auto-validate is not asked
     * for twice.
     */
    fun checkAndValidatePicking(context: Context) {
        _validatePending.set(false)
        val stockPicking = pickingValue
        // Outgoing pickings with shipping-information checking do not validate here. The screen is
        // brought back to the details first and then asked to show the carrier and tracking
        // dialog; validation is not started on this path.
        if (stockPickingType.pickingTypeCode == StockPickingCode.OUTGOING &&
            settings?.isCheckShippingInformation == true
        ) {
            viewModelScope.launch {
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ReturnToStockPickingDetails(
                        stockPickingType = stockPickingType,
                        stockPicking = stockPicking
                    )
                )

                _stockPickingEvent.emit(
                    StockPickingEvent.ShowShippingInformationDialog(
                        stockPicking.carrier,
                        stockPicking.trackingRef
                    )
                )
            }
        } else {
            validateTransfer(context)
        }
    }

    /**
     * With auto-validate on ERP 11 and higher, only the pending flag is set and whoever reads
     * validatePending does the validation. Older versions check and validate at once. Without
     * auto-validate the picking is reloaded.
     */
    private fun autoValidateOrReloadPicking(context: Context) {
        if (ErpPreference.getAutoValidate(context)) {
            Events.eventPickingDetails("auto_validate")
            if (ErpService.getInstance().isV11AndHigher) {
                _validatePending.set(true)
            } else {
                checkAndValidatePicking(context)
            }
        } else {
            reloadPickingWithOperations()
        }
        // Read after the branch above. Whatever the branch did, the details screen is then sent
        // back with 2 and an Intent carrying the picking id.
        val picking = pickingValue
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ReturnToStockPickingDetails(
                    stockPickingType,
                    picking,
                    2,
                    Intent().putExtra("PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID", picking.id as Serializable)
                )
            )
        }
    }

    fun validateTransfer(context: Context) {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.validateTransfer")
        val picking = pickingValue

        val stockPickingItemsData = _stockPickingItemsData.value.getOrNull()

        // Team Mode gate: emits the blocked message and bails before any IO.
        val gate = teamModeValidateGate(picking)
        if (!gate.allowed) {
            trace.stop()
            viewModelScope.launch {
                // NotLoading is written first, replacing any Loading, and then the gate's blocked
                // message becomes the loading state.
                _loadingState.emit(LoadingState.NotLoading)
                _loadingState.emit(gate.blockedMessage())
            }
            return
        }

        val listItems = stockPickingItemsData?.stockPickingListItems?.operationsToPick ?: emptyList()

        // Each pack operation to pick contributes its nested ERP 11 operation ids when it has any
        // non-null ones, and its own id otherwise. Example: nested [5,6], no nested with id 7,
        // nested [6] gives [5,6,7] after distinct.
        val operationsToPick = listItems
            .asSequence()
            .mapNotNull { it.packOperation }
            .flatMap {
                val ids = it.packOperationsOdoo11?.filterNotNull()?.mapNotNull { operation -> operation.id }?.takeIf { it.isNotEmpty() }
                if (ids != null) {
                    return@flatMap ids
                }
                return@flatMap listOf(it.id)
            }
            .distinct()
            .toList()

        // The trace stops after the flow completes.
        viewModelScope.launch(Dispatchers.IO) {
            // settings is read when the use case is invoked inside the coroutine, not when
            // validateTransfer was called.
            validateStockPickingUseCase(
                context = context,
                picking = picking,
                packOperationIdsToCheck = operationsToPick,
                settings = settings
            ).collect(ValidateTransferCollector(this@StockPickingDetailsViewModel, picking))
            trace.stop()
        }

    }

    /**
     * On the JVM the startTransferEvent property getter is also named getStartTransferEvent with
     * no parameters, so this function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("getStartTransferEvent_2")
    private fun getStartTransferEvent(): StartTransferEvent? {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.getStartTransferEvent")
        val warehouse = _warehouse.value.getOrNull()

        // Cancelled or done pickings never start a transfer. The function also returns null when
        // the items are not loaded, when there is no line to pick, or when the first line's pack
        // operation has no id.
        val picking = pickingValue.takeIf { !it.isCanceled && !it.isDone }
        if (null == picking) {
            trace.stop()
            return null
        }

        val stockPickingData = _stockPickingItemsData.value.getOrNull()
        val packageOperationsOdoo10AndBellow = stockPickingData?.stockPickingListItems
        if (packageOperationsOdoo10AndBellow == null) {
            trace.stop()
            return null
        }

        val item = packageOperationsOdoo10AndBellow.operationsToPick.firstOrNull()

        if (item == null) {
            trace.stop()
            return null
        }

        val packOperation = item.packOperation
        val packageLevel = item.packageLevel

        // Validate that pack operation has a valid ID (not null)
        if (packOperation != null && packOperation.id == null) {
            trace.stop()
            return null
        }

        // Without next-product suggestions and with a loaded warehouse, the whole picking is
        // opened as one PickingTransfer. Otherwise the first line decides the event: a pack
        // operation with nested ids or a package level on ERP 11 and higher, or a pack operation
        // on older versions.
        val shouldSuggestProductLabels = settings?.isSuggestNextProduct ?: false

        val pickingNoteClosed = transferFragmentPickingNoteWasClosed
        val productInfoClosed = productInfoLayoutWasClosed

        val event =
            if (!shouldSuggestProductLabels && warehouse != null) {
                // takeIf turns an empty complete list into null, so the processed ids are sent
                // instead. Example: no complete lines and processed {3,4} gives [3,4].
                val filteredCompleteOperations =
                    packageOperationsOdoo10AndBellow.completeOperations.takeIf { it.isNotEmpty() }
                StartTransferEvent.PickingTransfer(
                    warehouse = warehouse,
                    stockPickingType = stockPickingType,
                    picking = picking,
                    pickingNoteWasClosed = pickingNoteClosed,
                    productInfoLayoutWasClosed = productInfoClosed,
                    isLastLine = isLastLine,
                    todoQty = todoQty,
                    doneQty = doneQty,
                    completePackOperationIds = filteredCompleteOperations?.mapNotNull { it.packOperation?.id?.longValue() }
                        ?: processedPackOperations.map { it.longValue() }
                )
            } else if (ErpService.getInstance().isV11AndHigher &&
                packOperation != null &&
                packOperation.packOperationIdsOdoo11?.isNotEmpty() == true &&
                warehouse != null
            ) {
                val filteredCompleteOperations =
                    packageOperationsOdoo10AndBellow.completeOperations.takeIf { it.isNotEmpty() }
                StartTransferEvent.PackOperationTransfer(
                    warehouse = warehouse,
                    picking = picking,
                    stockPickingType = stockPickingType,
                    packOperation = packOperation,
                    completePackOperationIds = filteredCompleteOperations?.mapNotNull { it.packOperation?.id?.longValue() },
                    pickingNoteWasClosed = pickingNoteClosed,
                    productInfoLayoutWasClosed = productInfoClosed,
                    isLastLine = isLastLine,
                    todoQty = todoQty,
                    doneQty = doneQty,
                )
            } else if (ErpService.getInstance().isV11AndHigher && packageLevel != null && warehouse != null) {
                StartTransferEvent.PackageLevelTransfer(
                    warehouse = warehouse,
                    picking = picking,
                    stockPickingType = stockPickingType,
                    packageLevel = packageLevel,
                    pickingNoteWasClosed = pickingNoteClosed,
                    productInfoLayoutWasClosed = productInfoClosed,
                    isLastLine = isLastLine,
                    todoQty = todoQty,
                    doneQty = doneQty,
                )
            } else if (packOperation != null && ErpService.getInstance().isV11AndHigher.not()) {
                StartTransferEvent.PackOperationTransferOdoo10AndBelow(
                    stockPickingType = stockPickingType,
                    picking = picking,
                    packOperationId = packOperation.id,
                    pickingNoteWasClosed = pickingNoteClosed,
                    productInfoLayoutWasClosed = productInfoClosed,
                    isLastLine = isLastLine,
                    todoQty = todoQty,
                    doneQty = doneQty,
                )
            } else {
                // Reached on ERP 11 and higher when the warehouse is not loaded, or when the first
                // line matches none of the cases above.
                null
            }

        trace.stop()
        return event
    }

    // endregion

    // region Complex actions

    fun updateShippingInfoAndValidate(context: Context, trackingRef: String, carrier: ErpId?) {
        // Only the carrier fields are written, under their ERP field names. The returned picking
        // is not applied to the local picking.
        val stockPickingUpdate = ErpRecord().apply {
            put("carrier_tracking_ref", trackingRef)
            put("carrier_id", carrier)
        }
        _loadingState.value = LoadingState.Loading()

        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.updateStockPickingAndGetUpdated(
                stockPickingUpdate, pickingValue.id
            )

            // validateTransfer is called from this IO coroutine and launches its own coroutine for
            // the validation.
            if (result is Try.Success) {
                _loadingState.value = LoadingState.NotLoading
                validateTransfer(context)
            }

            if (result is Try.Error) {
                _loadingState.value = LoadingState.Error()
            }
        }
    }

    /**
     * The event is built before the user assignment runs, so it carries the picking as it was
     * before any responsible-user change. With no event, nothing happens and no loading state is
     * set.
     */
    fun startTransfer() {
        val startTransferEvent = getStartTransferEvent() ?: return
        viewModelScope.launch {
            assignUserIfNeeded().collectUiState(
                _loadingState,
                collector = StartTransferCollector(this@StockPickingDetailsViewModel, startTransferEvent)
            )
        }
    }

    /**
     * When team mode keeps the responsible user, or no case applies, the result is a Success
     * holding an empty record. onEach skips empty records, so the picking stays as it is.
     */
    fun assignUserIfNeeded(): Flow<UiState<StockPicking>> {
        val pickingValue = pickingValue
        val userErpId = ErpId.erpIdWithData(ErpService.getInstance().session.userId)
        return when {
            teamModeKeepsResponsibleUser(pickingValue) ->
                flowOf(UiState.Success(StockPicking(ErpRecord())))
            // On a picking owned by another user, a dialog is emitted. OK sends the current user
            // id into the channel, and flatMapConcat turns it into the assignment call. Cancel
            // sends nothing. Nothing here closes the channel, so this branch ends only when its
            // collector is cancelled.
            ErpService.getInstance().isV13 && pickingValue.responsibleUser != null &&
                    pickingValue.responsibleUser.key != userErpId -> {
                val responsibleUserName = pickingValue.responsibleUser.value
                // Picking belongs to another user: wait for the reassignment to be confirmed
                callbackFlow {
                    assignUserIfNeededCallback(responsibleUserName, userErpId) { trySend(it) }
                    awaitClose()
                }.flatMapConcat {
                    assignStockPickingUserUseCase(pickingValue.id, it)
                }
            }
            // With no responsible user at all, the current user is assigned without asking.
            ErpService.getInstance().isV13 && pickingValue.responsibleUser == null ->
                assignStockPickingUserUseCase(pickingValue.id, userErpId)
            else -> flowOf(UiState.Success(StockPicking(ErpRecord())))
        }.onEach { response ->
            response.getOrNull()?.takeIf { it.mModel.isNotEmpty() }?.let { stockPicking ->
                updatePicking {
                    // A non-empty server result is applied through updatePicking on a new
                    // StockPicking built from the current one, so the transform never returns the
                    // current instance.
                    StockPicking(it).apply {
                        putAll(stockPicking)
                    }
                }
            }
        }
    }

    private suspend fun assignUserIfNeededCallback(
        responsibleUserName: String?,
        userId: ErpId,
        onAssign: (ErpId) -> Unit,
    ) {
        // The dialog shows an empty name when the responsible user has no name. onCancel
        // deliberately does nothing, so the callback flow stays without values.
        _stockPickingEvent.emit(
            StockPickingEvent.AssignNewUserDialog(
                responsibleUserName.orEmpty(),
                onOk = { onAssign(userId) },
                onCancel = {},
            )
        )
    }

    // endregion

    val isLastLine: Boolean
        get() {
            // True when exactly one line is left, or when the finished index is the second to
            // last. Example: 5 lines with finishedOperationIndex 3 means the next line, index 4,
            // is the last. With no lines it is false.
            val operationsCount = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems?.operationsToPick?.size ?: 0
            return when {
                operationsCount == 1 -> true
                operationsCount > 1 && finishedOperationIndex.get() == operationsCount - 2 -> true
                else -> false
            }
        }


    fun closeNote() {
        // Re-emits the current note in pickingNoteUiData, this time marked as closed.
        _pickingNoteWasClosed.value = true
    }

    fun setTransferFragmentPickingNoteWasClosed(wasClosed: Boolean) {
        _transferFragmentPickingNoteWasClosed.set(wasClosed)
    }

    fun setProductInfoLayoutNoteWasClosed(wasClosed: Boolean) {
        _productInfoLayoutWasClosed.set(wasClosed)
    }

    fun continueTransferProcessing(context: Context, intent: Intent) {
        val traceContinueTransferProcessing = FirebasePerformance.startTrace("StockPickingDetailsViewModel.continueTransferProcessing")

        // Every following step reads this parsed result: skip, split, reservation, package-level
        // data and the two closed-note flags.
        val result = TransferProcessingResult.fromIntent(intent)

        var stockPickingItemsData: StockPickingItemsData? = _stockPickingItemsData.value.getOrNull()

        if (result.isPackageLevel && result.destLocationId != null) {
            // Move the processed package level from the lines to pick into the complete lines
            stockPickingItemsData = _stockPickingItemsData.updateAndGet { data ->
                data.map { currentStockPickingItemsData ->
                    val packageLevelBarcode = result.packageLevelId
                    // The package level is found by its id when the result carries one. Otherwise
                    // it is found by an exact match of its inner pack operation ids: containsAll
                    // both ways means set equality. Example: result {4,5} matches a level holding
                    // {4,5} but not one holding {4,5,6}.
                    val processedPackOperationIds = result.packageLevelPackOperationIds
                    val stockPickingListItems = currentStockPickingItemsData.stockPickingListItems

                    val selectedOperation = if (packageLevelBarcode != null) {
                        stockPickingListItems.operationsToPick.find { it.packageLevel?.id == packageLevelBarcode }
                    } else {
                        if (!processedPackOperationIds.isNullOrEmpty()) {
                            val packageLevelPackOperationIds = processedPackOperationIds.toHashSet()
                            stockPickingListItems.operationsToPick.find {
                                val packOperationIds = it.packageLevel
                                    ?.packOperationsForPackages
                                    ?.mapNotNull { operation -> operation.id }
                                    ?.toHashSet()

                                if (!packOperationIds.isNullOrEmpty()) {
                                    packOperationIds.containsAll(packageLevelPackOperationIds) && packageLevelPackOperationIds.containsAll(packOperationIds)
                                } else {
                                    false
                                }
                            }
                        } else {
                            null
                        }
                    }

                    // The matched line is removed from the lines to pick, and its package level
                    // record is changed in place: marked done, given the destination, and every
                    // inner operation gets its done quantity set to its productUomQTY.
                    if (selectedOperation != null) {
                        val operationsToPick = stockPickingListItems.operationsToPick - selectedOperation

                        val processedOperation = selectedOperation.packageLevel?.apply {
                            put("is_done", true)
                            put("location_dest_id", result.destLocationId)
                            packOperationsForPackages?.forEach {
                                it?.put(PackOperation.getFieldDoneQty(), it.productUomQTY)
                                // picked is set only when the match came from the inner operation
                                // ids, not from the package level id.
                                if (!processedPackOperationIds.isNullOrEmpty()) {
                                    it?.put("picked", true)
                                }
                            }
                        }

                        // The processed line is put first in the complete list, ahead of the
                        // earlier complete lines.
                        val completeOperations: List<ListItem> = stockPickingListItems.completeOperations.let { prevCompleteOperations ->
                            ArrayList<ListItem>(prevCompleteOperations.size + 1).also { listItems ->
                                listItems.add(ListItem(processedOperation))
                                listItems.addAll(prevCompleteOperations)
                            }
                        }

                        StockPickingListItems(operationsToPick, completeOperations)
                    } else {
                        // Without a match the items data stays unchanged. updateAndGet returns the
                        // new state, and its Success value becomes the local snapshot.
                        null
                    }?.let { modifiedListItems ->
                        currentStockPickingItemsData.copy(
                            stockPickingListItems = modifiedListItems
                        )
                    } ?: currentStockPickingItemsData
                }
            }.getOrNull()
        }
        val operationsToPick = stockPickingItemsData?.stockPickingListItems?.operationsToPick

        if (!result.isSkipped) {
            _lineWasApplied.set(true)
        }
        // Both closed-note flags are copied from the result, so the next StartTransferEvent
        // carries them.
        setTransferFragmentPickingNoteWasClosed(result.transferPickingNoteWasClosed)
        setProductInfoLayoutNoteWasClosed(result.productInfoLayoutWasClosed)

        // On ERP 9 and 10 the picking is validated right away once no lines are left to pick
        if (!operationsToPick.isNullOrEmpty() || !ErpService.getInstance().isV10 && !ErpService.getInstance().isV9) {
            // Neither split nor reservation info: the ids are recorded for the later partial
            // reload and the next line is suggested from the current snapshot.
            if (!result.needSplit && !result.reservationInfoOpened) {
                // Try to advice next product in a queue
                if (!result.isSkipped) {
                    // A processed id leaves splittedPackOperations, so getTodoDoneQty counts it as
                    // done again.
                    result.packOperationId?.let {
                        processedPackOperations.add(it)
                        splittedPackOperations.remove(it)
                    }
                    result.packageLevelPackOperationIds?.let {
                        processedPackOperations += it
                        splittedPackOperations.removeAll(it)
                    }
                    result.collectedSnIds?.let { processedPackOperations.addAll(it) }
                }
                suggestNextProduct(context, result, false).also { suggestion ->
                    when (suggestion) {
                        // Each suggestion outcome has one action: auto-validate or reload, open
                        // the next line, or close the screen with 5 for a skipped result and 2
                        // otherwise.
                        SuggestNextProductResult.AutoValidateOrReload -> autoValidateOrReloadPicking(context)
                        is SuggestNextProductResult.StartTransfer -> viewModelScope.launch {
                            _startTransferEvent.emit(suggestion.value)
                        }

                        null -> viewModelScope.launch {
                            _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity(if (result.isSkipped) 5 else 2))
                        }
                    }
                }
            } else {
                // After a split or when reservation info was opened, the ids are not recorded. All
                // the items are reloaded first, and only after that flow completes is the next
                // product suggested from the fresh lines.
                val stockPicking = pickingValue
                val isMoveEntirePackages =
                    if (ErpService.getInstance().isV19andHigher) {
                        settings?.isVentorEntirePackage == true
                    } else {
                        stockPickingType.isShowEntirePackages
                    }
                viewModelScope.launch {
                    // Reload the items first, then suggest the next product from the fresh data
                    getStockPickingItemsDataUseCase(
                        isMoveEntirePackages,
                        stockPicking
                    ).collect { itemsData ->
                        _stockPickingItemsData.value = itemsData
                    }
                    suggestNextProduct(context, result, result.needSplit)
                        .also { suggestion ->
                            when (suggestion) {
                                SuggestNextProductResult.AutoValidateOrReload -> autoValidateOrReloadPicking(context)
                                is SuggestNextProductResult.StartTransfer -> _startTransferEvent.emit(suggestion.value)

                                null -> _warehouseTransferScreenAction.emit(
                                    WarehouseTransferScreenAction.FinishActivity(
                                        if (result.isSkipped) 5 else 2
                                    )
                                )
                            }
                        }
                }
            }
        } else {
            // ERP 9 or 10 with no lines left: validation or reload is triggered and the transfer
            // screen is closed.
            autoValidateOrReloadPicking(context)
            viewModelScope.launch {
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity(if (result.isSkipped) 5 else 2))
            }
        }

        traceContinueTransferProcessing.stop()
    }

    /**
     * Compute the next product the UI should advance into after a pack
     * operation / package-level operation has been completed.
     */
    fun suggestNextProduct(
        context: Context,
        transferProcessingResult: TransferProcessingResult,
        isSplitted: Boolean,
    ): SuggestNextProductResult? {
        val trace = com.google.firebase.perf.FirebasePerformance.startTrace(
            "StockPickingDetailsViewModel.suggestNextProduct"
        )
        val picking = pickingValue
        val isSequentialTransfer = settings?.isSuggestNextProduct == true
        val stockPickingListItems = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems
        val operationsToPick = stockPickingListItems?.operationsToPick
        // Without sequential suggestions, the index moves by one per non-split pack operation.
        // With them, it becomes the last position of the processed operation: 0 when not found or
        // when there is no id, one less after a split, and two less after an undo. Example:
        // position 3 with an undo gives 1.
        var finishedIndex = finishedOperationIndex.get()
        if (!isSequentialTransfer) {
            if (!isSplitted && transferProcessingResult.isPackOperation) {
                finishedIndex++
            }
        } else if (transferProcessingResult.isPackOperation) {
            val packOperationId = transferProcessingResult.packOperationId
            val operationIndex = packOperationId?.let { id ->
                operationsToPick?.indexOfLast {
                    // maybe it is possible to have 2 pack operation with same id?
                    it.packOperation?.id == id
                }?.coerceAtLeast(0)
            } ?: 0
            finishedIndex = if (isSplitted) operationIndex - 1 else operationIndex
            if (transferProcessingResult.undoItem) {
                finishedIndex -= 2
            }
        } else if (transferProcessingResult.isPackageLevel && transferProcessingResult.undoItem) {
            // Undoing a package level steps back by one, so the same line is offered again.
            --finishedIndex
        }
        // The index is stored before any return, so isLastLine and startNextProduct see the new
        // value.
        finishedOperationIndex.set(finishedIndex)

        val operations = operationsToPick

        // Example: 4 lines with a finished index of 3 and no split means nothing comes after, so
        // auto-validate or reload. A split keeps the suggestion going even at the end.
        if (operations == null
            || operations.isEmpty()
            || !isSplitted && finishedIndex >= operations.size - 1
        ) {
            return SuggestNextProductResult.AutoValidateOrReload.also { trace.stop() }
        }

        if (!isSequentialTransfer) {
            val (todoQty, doneQty) = getTodoDoneQty(
                splittedPackOperations,
                processedPackOperations
            )
            val completedOperations = stockPickingListItems?.completeOperations?.takeIf {
                it.isNotEmpty()
            }
            // The complete-line ids are used when there are any, and the processed ids otherwise.
            val processedPackOperationIds: List<Long> =
                (completedOperations?.mapNotNull { it.packOperation?.id?.longValue() }
                    ?: processedPackOperations.map { it.longValue() })
            val event = _warehouse.value.getOrNull()?.let { warehouse ->
                StartTransferEvent.PickingTransfer(
                    warehouse,
                    stockPickingType,
                    picking,
                    transferFragmentPickingNoteWasClosed,
                    productInfoLayoutWasClosed,
                    isLastLine,
                    todoQty,
                    doneQty,
                    completePackOperationIds = processedPackOperationIds
                )
            }
            return event?.let { SuggestNextProductResult.StartTransfer(it) }
                .also { trace.stop() }
        }

        return startNextProduct(context, finishedIndex).also { trace.stop() }
    }

    private fun startNextProduct(
        context: Context,
        finishedIndex: Int,
    ): SuggestNextProductResult? {
        val trace = com.google.firebase.perf.FirebasePerformance.startTrace(
            "StockPickingDetailsViewModel.startNextProduct"
        )
        val picking = pickingValue

        val (
            operations,
            completeOperations
        ) = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems.let {
            it?.operationsToPick to it?.completeOperations
        }
        if (operations == null) {
            return null.also { trace.stop() }
        }

        // The line after the finished index is opened. A null result when it does not exist lets
        // the caller close the screen.
        val operation = operations.getOrNull(finishedIndex + 1)
        if (operation == null) {
            return null.also { trace.stop() }
        }

        var operationToProcess = operation.packOperation
        val operationToProcessPackage = operation.packageLevel

        if (operationToProcess?.id == null && operationToProcessPackage == null) {
            val newIndex = finishedOperationIndex.incrementAndGet()
            return if (newIndex >= operations.size - 1) {
                SuggestNextProductResult.AutoValidateOrReload
            } else {
                startNextProduct(context, newIndex)
            }.also { trace.stop() }
        }

        val (todoQty, doneQty) = getTodoDoneQty(splittedPackOperations, processedPackOperations)

        val event: StartTransferEvent? =
            if (ErpService.getInstance().isV11AndHigher) {
                // On ERP 11 and higher, the result is null when the warehouse is not loaded.
                val warehouse = _warehouse.value.getOrNull()
                    ?: return null.also { trace.stop() }
                // A pack operation qualifies only with an id and nested ERP 11 operations.
                // Otherwise the line's package level is used if present.
                operationToProcess = operationToProcess?.takeIf {
                    it.id != null && (it.packOperationIdsOdoo11?.isNotEmpty() == true)
                }
                if (operationToProcess != null) {
                    // A Set plus a List gives a Set, so ids both processed and complete appear
                    // once.
                    val scannedAtRuntime = processedPackOperations +
                        (completeOperations?.mapNotNull { it.packOperation?.id } ?: emptyList())
                    StartTransferEvent.PackOperationTransfer(
                        warehouse = warehouse,
                        picking = picking,
                        stockPickingType = stockPickingType,
                        packOperation = operationToProcess,
                        completePackOperationIds = scannedAtRuntime.map { it.longValue() },
                        pickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        isLastLine = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                } else if (operationToProcessPackage != null) {
                    StartTransferEvent.PackageLevelTransfer(
                        warehouse = warehouse,
                        picking = picking,
                        stockPickingType = stockPickingType,
                        packageLevel = operationToProcessPackage,
                        pickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        isLastLine = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                } else {
                    null
                }
            } else {
                operationToProcess?.let { opToProcess ->
                    StartTransferEvent.PackOperationTransferOdoo10AndBelow(
                        picking = picking,
                        stockPickingType = stockPickingType,
                        packOperationId = opToProcess.id!!,
                        pickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        isLastLine = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                }
            }
        return event?.let { SuggestNextProductResult.StartTransfer(it) }
            .also { trace.stop() }
    }

    fun putInPack(activity: AppCompatActivity, productPackaging: ProductPackaging? = null) {
        // Team mode blocks this action with a message before any user assignment runs.
        if (teamModeBlocksPutInPack(pickingValue)) {
            showMessage(R.string.team_mode_put_in_pack_unavailable)
            return
        }
        viewModelScope.launch {
            assignUserIfNeeded().collectUiState(_loadingState, PutInPackCollector(activity, productPackaging))
        }
    }

    private inner class PutInPackCollector(
        private val activity: AppCompatActivity,
        private val productPackaging: ProductPackaging?,
    ) : FlowCollector<StockPicking> {
        override suspend fun emit(value: StockPicking) = Unit
    }


    internal fun updateAfterPutInPack(productPackaging: ProductPackaging?) {
        // Without a packaging, or below ERP 15, putting in pack only reloads the picking.
        if (productPackaging == null || !ErpService.getInstance().isV15AndHigher) {
            reloadPickingWithOperations()
            return
        }

        // Destination packages of the complete lines are taken before the reload. The difference
        // after the reload gives the packages this action created.
        val initialDestPkgIds = getDoneDestinationPackageIds()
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

                    // collect waits for the use case flow to finish, so the destination ids below
                    // are read from the last items it emitted.
                    getStockPickingItemsDataUseCase(areEntirePackagesMoved, pickingValue)
                        .collect { _stockPickingItemsData.value = it }

                    // Packages that became done destinations after packing get the chosen package type
                    val newDoneDestPkgIds = getDoneDestinationPackageIds() - initialDestPkgIds
                    if (newDoneDestPkgIds.isNotEmpty()) {
                        val packageTypeField = ErpRecord("package_type_id", productPackaging.id)
                        val updatedPkgs = newDoneDestPkgIds.associateWith { packageTypeField }

                        val resultFlow = updateStockQuantPackageUseCase(updatedPkgs)
                        // collectUiState drives the loading state for the package update. The
                        // empty block ignores the result value.
                        resultFlow.collectUiState(_loadingState) { }
                    } else {
                        _loadingState.value = LoadingState.NotLoading
                    }
                }

                is Try.Error -> _stockPickingEvent.emit(StockPickingEvent.Finish)
            }
        }
    }

    /**
     * For each complete line, the pack operation's destination package key is taken, or else the
     * package level's package key. Lines with neither are skipped. The result is empty while the
     * items are not loaded.
     */
    private fun getDoneDestinationPackageIds(): Set<ErpId> {
        return _stockPickingItemsData.value.getOrNull()
            ?.stockPickingListItems
            ?.completeOperations?.mapNotNull { op ->
                op.packOperation?.destinationPackage?.key ?: op.packageLevel?.`package`?.key
            }?.toSet() ?: emptySet()
    }

    fun askUnpackPackage(stockPackageLevel: StockPackageLevel) {
        viewModelScope.launch {
            val resultFlow = assignUserIfNeeded()
            // User assignment first, then StockPickingDetailsViewModelAskUnpackCollector gets the
            // package level to unpack.
            resultFlow.collectUiState(_loadingState, StockPickingDetailsViewModelAskUnpackCollector(this@StockPickingDetailsViewModel, stockPackageLevel))
        }
    }

    fun addLogNote(note: String) {
        val value = pickingValue
        viewModelScope.launch(Dispatchers.IO) {
            com.bririzo.merp.ui.warehouse.analytics.Events.eventPickingDetails("addLogNote")
            // Only success shows a message. A failed save is dropped silently and does not touch
            // the loading state.
            when (val result = stockPickingDetailsRepository.addLogNote(value.id, note)) {
                is Try.Success -> _stockPickingEvent.emit(StockPickingEvent.Message(R.string.log_note_saved))
                else -> Unit
            }
        }
    }

    fun updateStockNote(note: String) {
        val currentValue = pickingValue
        // An unchanged note causes no request and no loading state.
        if (note == currentValue.note) {
            return
        }
        _loadingState.value = LoadingState.Loading()
        com.bririzo.merp.ui.warehouse.analytics.Events.eventPickingDetails("updateStockNote")
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = stockPickingDetailsRepository.updateStockNote(currentValue.id, note)) {
                is Try.Success -> {
                    // The note is written into the picking object captured at call time, and
                    // updatePicking is then given that same object.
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

    /**
     * Needs a pack operation id, otherwise it returns without doing anything. The loading state is
     * cleared before the outcome is handled.
     */
    private fun applyTeamModeQty(
        packOperation: PackOperation,
        sessionId: Long,
        qty: Int,
    ) {
        val packOperationId = packOperation.id?.longValue() ?: return
        viewModelScope.launch {
            _loadingState.value = LoadingState.Loading()
            val outcome = applyTeamModeQuantity(
                sessionId = sessionId,
                moveLineId = packOperationId,
                quantity = qty.toDouble(),
            )
            _loadingState.value = LoadingState.NotLoading
            outcome.messageRes()?.let(::showMessage)
            // An expired session logs out. A retryable outcome keeps the current lines and shows
            // only its message. Any other outcome reloads the picking.
            when (outcome) {
                TeamModeQuantityOutcome.AuthExpired ->
                    _stockPickingEvent.emit(StockPickingEvent.LogoutOnExpiredSession)
                TeamModeQuantityOutcome.Retryable -> Unit
                else -> reloadPickingWithOperations()
            }
        }
    }

    fun resetQtyLine(packOperation: PackOperation) {
        // A team-mode edit session takes its own path, without user assignment.
        val sessionId = teamModeQuantityEditSession(pickingValue)
        if (sessionId != null) {
            resetQtyLineInTeamMode(packOperation, sessionId)
            return
        }
        viewModelScope.launch {
            assignUserIfNeeded().collectUiState(_loadingState) { picking ->
                Events.eventPickingDetails("resetQtyLine")
                analyticSession = "resetQtyLine"
                when {
                    // Drop-package lines of a DONE picking get no dialog.
                    picking.state == StockPickingState.DONE && packOperation.isDropPackage -> {
                        // no interaction with done operation
                    }
                    // Lines with a lot and a lot name can only be reset to 0, after confirmation.
                    // Incoming pickings use the serial-number wording.
                    packOperation.lot != null && packOperation.lotName != null -> {
                        val resStringId = if (stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                            R.string.reset_qty_line_serial
                        } else {
                            R.string.reset_qty_line
                        }
                        _stockPickingEvent.emit(ShowUndoneProductDialog(resStringId, {
                            resetQty(packOperation, 0)
                        }))
                    }
                    else -> {
                        // The dialog maximum is productQTY, or doneQTY when productQTY is 0,
                        // truncated by toInt. Example: productQTY 0 and done 3.0 gives a maximum
                        // of 3 and a start value of 3.
                        val currentQty =
                            if (packOperation.productQTY == 0f) packOperation.doneQTY.toInt()
                            else packOperation.productQTY.toInt()
                        val doneQTY = packOperation.doneQTY.toInt()
                        _stockPickingEvent.emit(
                            ShowResetQtyDialog(
                                title = packOperation.product.value,
                                maxValue = currentQty,
                                value = doneQTY,
                                onReset = { qty ->
                                    resetQty(packOperation, qty)
                                }
                            )
                        )
                    }
                }
            }
        }
    }

    private fun resetQtyLineInTeamMode(packOperation: PackOperation, sessionId: Long) {
        // In team mode only lines owned by the current user can be edited. Others get a message
        // and no dialog.
        if (!ownsTeamModeLine(packOperation)) {
            showMessage(R.string.team_mode_quantity_not_own_line)
            return
        }
        val event = when {
            packOperation.lot != null && packOperation.lotName != null -> {
                val resStringId = if (stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                    R.string.reset_qty_line_serial
                } else {
                    R.string.reset_qty_line
                }
                ShowUndoneProductDialog(resStringId, {
                    applyTeamModeQty(
                        packOperation = packOperation,
                        sessionId = sessionId,
                        qty = 0,
                    )
                })
            }
            else -> {
                ShowResetQtyDialog(
                    title = packOperation.product.value,
                    maxValue = if (packOperation.productQTY == 0f) packOperation.doneQTY.toInt()
                    else packOperation.productQTY.toInt(),
                    value = packOperation.doneQTY.toInt(),
                    onReset = { qty ->
                        applyTeamModeQty(
                            packOperation = packOperation,
                            sessionId = sessionId,
                            qty = qty,
                        )
                    }
                )
            }
        }
        viewModelScope.launch {
            _stockPickingEvent.emit(event)
        }
    }

    internal fun resetQty(
        packOperation: PackOperation,
        qty: Int,
    ) {
        // On ERP 17 and higher, setting the quantity to the line's productUomQTY does nothing.
        // Example: qty 5 with productUomQTY 5.0 returns at once.
        if (ErpService.getInstance().isV17AndHigher && packOperation.productUomQTY.toDouble() == qty.toDouble()) return

        Events.eventPickingDetails("resetQty")
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.resetQty")

        val stockPickingItems = _stockPickingItemsData.value.getOrNull()

        val items = (stockPickingItems?.stockPickingListItems?.operationsToPick.orEmpty() +
            stockPickingItems?.stockPickingListItems?.completeOperations.orEmpty())
        val packageLevels = items.mapNotNull { it.packageLevel }
        val productItems = stockPickingItems?.packOperations?.map { PackOperation(it) }
            ?: emptyList<PackOperation>()
        // Plain pack operations come first, so distinctBy keeps them over the copies found inside
        // package levels with the same id.
        val triedPacksOperations = productItems + packageLevels.flatMap { it.packOperationsForPackages.orEmpty() }

        // Pack operations of packages may repeat the plain ones; keep each id once
        val packOperations = (triedPacksOperations).distinctBy { it.id }

        val stockMoves = stockPickingItems?.stockMoves ?: emptyList<StockMove>()

        val stockPicking = pickingValue

        viewModelScope.launch {
            undoneQtyUseCase(
                packOperation,
                qty,
                stockPickingType,
                stockPicking,
                packOperations,
                stockMoves
            ).collect { state ->
                if (state is UiState.Success) reloadPickingWithOperations()
            }
            trace.stop()
        }
    }

    fun returnToPickingList() {
        viewModelScope.launch {
            _stockPickingEvent.emit(StockPickingEvent.LeaveForPickingList)
        }
    }

    /**
     * A line's pack operation takes precedence over its package level. A line with neither opens
     * nothing.
     */
    private fun openItem(listItem: StockMoveAdapter.ListItem) {
        listItem.packOperation?.let(::openItem)
            ?: listItem.packageLevel?.let(::openItem)

    }

    /**
     * The open event is emitted only after the user assignment yields a value through
     * collectUiState.
     */
    fun openItem(packOperation: PackOperation) {
        viewModelScope.launch {
            assignUserIfNeeded()
                .collectUiState(_loadingState) {
                    _stockPickingEvent.emit(StockPickingEvent.OpenItem(packOperation))
                }
        }
    }

    fun openItem(packageLevel: StockPackageLevel) {
        viewModelScope.launch {
            assignUserIfNeeded()
                .collectUiState(_loadingState) {
                    _stockPickingEvent.emit(StockPickingEvent.OpenItem(packageLevel = packageLevel))
                }
        }
    }

    /**
     * Without loaded items it falls back to startTransfer. Otherwise the team-mode navigation
     * decides: open the line, report it as already picked, or report it unavailable and reload.
     */
    fun openTeamModeLine(
        moveId: Long
    ) {
        val listItems = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems
        if (listItems == null) {
            startTransfer()
            return
        }
        when (val navigation = teamModeLineNavigationOf(moveId, listItems)) {
            is TeamModeLineNavigation.OpenLine -> openItem(navigation.listItem)
            TeamModeLineNavigation.AlreadyPicked -> showMessage(R.string.team_mode_line_already_picked)
            TeamModeLineNavigation.NotFound -> {
                showMessage(R.string.team_mode_line_unavailable)
                reloadPickingWithOperations()
            }
        }
    }

    suspend fun onTeamModeSessionEnd(end: TeamModeSessionEnd) {
        val picking = pickingValue
        // The session end is ignored unless it concerns this picking id and the session on record.
        val concernsThisPicking = end.concernsPicking(
            pickingId = picking.id?.longValue(),
            sessionIdOnRecord = teamModeQuantityEditSession(picking)
        )
        if (!concernsThisPicking) return
        val validationFinished = transferWasValidated(end.reason)
        val notice = teamModeSessionEndNotice(end, validationFinished)
        // The message includes the initiator's name when the notice has one. The screen then goes
        // back to the picking list.
        _stockPickingEvent.emit(
            notice.initiatorName?.let { name ->
                StockPickingEvent.Message(notice.textRes, name)
            } ?: StockPickingEvent.Message(notice.textRes)
        )
        _stockPickingEvent.emit(StockPickingEvent.LeaveForPickingList)
    }

    /**
     * Only a FINISHED end asks the server for the picking state. A timeout gives null, which
     * compares as false, just like a load error.
     */
    private suspend fun transferWasValidated(end: TeamModeSessionEndReason): Boolean {
        if (end != TeamModeSessionEndReason.FINISHED) return false
        return withTimeoutOrNull(TEAM_MODE_END_STATE_READ_TIMEOUT) {
            when (val response = stockPickingDetailsRepository.loadPicking(pickingValue.id, setOf("state"))) {
                is Try.Success -> response.unwrap().isDone()
                is Try.Error -> false
            }
        } == true
    }

    private fun showMessage(resId: Int) {
        viewModelScope.launch {
            _stockPickingEvent.emit(StockPickingEvent.Message(resId))
        }
    }

    /**
     * Returns null when ValueHelper.isEmpty reports the scanned code as empty, when the items are
     * not loaded, or when no line to pick has an id or a package level.
     */
    fun getProductIdFromMatchedOperation(): ScanSearchData? {

        if (ValueHelper.isEmpty(openItemByScannedCode)) return null

        val listItems = _stockPickingItemsData.value.getOrNull() ?: return null

        val filteredListItems = listItems.stockPickingListItems.operationsToPick.filter { it.packOperation?.id != null || it.packageLevel != null }
        if (filteredListItems.isEmpty()) return null

        // The match is on the package names, source or destination. A matching pack operation wins
        // over a matching package level.
        val matchedPackOperations = filteredListItems
            .mapNotNull { it.packOperation }
            .find { it.sourcePackage?.value == openItemByScannedCode || it.destinationPackage?.value == openItemByScannedCode }

        val matchedPackageLevels = filteredListItems
            .mapNotNull { it.packageLevel }
            .find { it.`package`?.value == openItemByScannedCode }


        return if (matchedPackOperations != null) {
            ScanSearchData(product = matchedPackOperations.product)
        } else {
            if (matchedPackageLevels != null) {
                ScanSearchData(pack = matchedPackageLevels.`package`)
            } else {
                null
            }
        }
    }

    fun openItemByCode(code: String) {
        val stockPickingItemsData = getOrNull(_stockPickingItemsData.value) ?: return
        // Only lines to pick that have a pack operation id or a package level are searched. With
        // none, the code is ignored.
        stockPickingItemsData.stockPickingListItems.operationsToPick.filter { it.packOperation?.id != null || it.packageLevel != null }.takeIf { it.isNotEmpty() }?.let { listItems ->
            val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.openItemByCode")

            // First try to find by checking local data
            val potentialItem = listItems.mapNotNull { it.packOperation }.let { packageOperations ->
                packageOperations.find { packOp ->
                    packOp.owner?.value == code ||
                    packOp.sourcePackage?.value == code ||
                    packOp.destinationPackage?.value == code ||
                    packOp.productPackaging?.value == code ||
                    packOp.product?.value == code ||
                    (packOp.packOperationsOdoo11?.filterNotNull()?.any {
                        it.lotName == code || it.lot?.value == code
                    } == true) ||
                    packOp.lotName == code ||
                    packOp.lot?.value == code
                }
            }
            if (potentialItem != null) {
                // If found locally, simply open the found item
                viewModelScope.launch {
                    // ExpectedBarcodeScan is emitted only for local matches. The server search
                    // below does not emit it.
                    _stockPickingEvent.emit(StockPickingEvent.ExpectedBarcodeScan())
                }
                openItem(potentialItem)
                trace.incrementMetric("found_locally", 1L)
                trace.stop()
                return
            }

            // Second local pass: the first line whose package level's package name equals the
            // code.
            val packageLevel = listItems.firstNotNullOfOrNull { item ->
                item.packageLevel?.takeIf { it.getPackage()?.value == code }
            }
            if (packageLevel != null) {
                viewModelScope.launch {
                    _stockPickingEvent.emit(StockPickingEvent.ExpectedBarcodeScan())
                }
                openItem(packageLevel)
                trace.incrementMetric("found_locally", 1L)
                trace.stop()
                return
            }

            // If it was not found locally, search on the server
            viewModelScope.launch {
                // A server result opens the first item of listItems whose pack operation holds the
                // found product, lot, package, owner or packaging; other results are skipped. The
                // trace stops once the flow completes.
                findPackOperationDetailItemUseCase(code).collect { state ->
                    val detailItem = getOrNull(state) ?: return@collect
                    listItems.find { item ->
                        val operation = item.packOperation ?: return@find false
                        when (detailItem) {
                            is PackOperationDetailItem.Product -> operation.product?.key == detailItem.value
                            is PackOperationDetailItem.Lot -> operation.lot?.key == detailItem.value
                            is PackOperationDetailItem.Package -> operation.sourcePackage?.key == detailItem.value
                            is PackOperationDetailItem.Owner -> operation.owner?.key == detailItem.value
                            is PackOperationDetailItem.Packaging -> operation.productPackaging?.key == detailItem.value
                        }
                    }?.let { openItem(it) }
                }
                trace.stop()
            }
        }
    }

    /**
     * Searches the packaging by the trimmed code and hands the result to the given activity
     */
    fun searchPackageType(activity: AppCompatActivity, code: String) {
        val searchCode = code.trim().takeIf { it.isNotEmpty() } ?: return
        // collectUiState sets the loading state while SearchPackageTypeCollector gets the found
        // packaging together with the activity.
        viewModelScope.launch {
            searchPackagingUseCase(searchCode).collectUiState(_loadingState, SearchPackageTypeCollector(this@StockPickingDetailsViewModel, activity))
        }
    }

    fun checkAvailability() {
        val pickingValue = this.pickingValue
        // Availability is recomputed only in ASSIGNED, CONFIRMED or PARTIALLY_AVAILABLE state.
        // Otherwise the call does nothing.
        if (pickingValue.state == StockPickingState.ASSIGNED ||
            pickingValue.state == StockPickingState.CONFIRMED ||
            pickingValue.state == StockPickingState.PARTIALLY_AVAILABLE
        ) {
            _loadingState.update { LoadingState.Loading() }
            viewModelScope.launch(Dispatchers.IO) {
                // Both outcomes clear the loading state, but only a success reloads the picking.
                when (warehouseServiceAsync.recomputePackOperations(pickingValue.id)) {
                    is Try.Success -> {
                        _loadingState.value = LoadingState.NotLoading
                        reloadPickingWithOperations()
                    }
                    is Try.Error -> {
                        _loadingState.value = LoadingState.NotLoading
                    }
                }
            }
        }
    }

    fun confirmTransfer() {
        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            // The confirm result is not checked. The loading state is cleared and the picking is
            // reloaded either way.
            warehouseServiceAsync.confirmTransfer(
                "stock.picking",
                pickingValue.id
            )
            _loadingState.update { LoadingState.NotLoading }
            reloadPickingWithOperations()
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getFactory(
            stockPickingType: StockPickingType,
            picking: StockPicking,
            data: WarehouseTransferInitialData? = null,
            startTransfer: Boolean = false,
            openItemByScannedCode: String? = null,
        ): ViewModelProvider.Factory {
            // @JvmOverloads gives Java callers overloads for the trailing default parameters.
            return StockPickingDetailsViewModelFactory(
                stockPickingType,
                picking,
                data,
                startTransfer,
                openItemByScannedCode,
            )
        }
    }

    fun clearCache() {
        val id = pickingValue.id
        // Drops the cached transfer data kept for this picking id.
        CacheService.removeTransferCacheData(id)
    }

    internal fun calculateSkuAndItems(
        operationsToPick: List<StockMoveAdapter.ListItem>, completeOperations: List<StockMoveAdapter.ListItem>
    ): SkuAndItemsData {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.calculateSkuAndItems")
        // Pack operations from both lists, unique by id. All pack operations with a null id share
        // one key, so only the first of them is counted.
        val allData: List<PackOperation> = (operationsToPick + completeOperations)
            .mapNotNull { it.packOperation }
            .distinctBy { it.id }

        // The item total uses the larger of productQTY and doneQTY per line. Example: (qty 3, done
        // 5) and (qty 2, done 0) give 2 SKUs and 7 items.
        val result = SkuAndItemsData(
            allData.size,
            allData.map { it.productQTY.coerceAtLeast(it.doneQTY) }.sum(),
        )
        trace.stop()
        return result
    }

    // ==========================================================================
    // Suggest-Next-Product Bridge
    // ==========================================================================

    sealed interface SuggestNextProductResult {
        /**
         * Tells the caller to auto-validate or reload rather than open another line.
         */
        data object AutoValidateOrReload : SuggestNextProductResult
        @JvmInline
        value class StartTransfer(val value: StartTransferEvent) : SuggestNextProductResult
    }

    internal fun updatePicking(transform: (StockPicking) -> StockPicking) {
        // When the transform returns the same instance, the state is left as it is and nothing is
        // emitted. Any other result bumps the revision and stores a new StockPicking built from
        // the current one with putAll of the result.
        _picking.update { current ->
            val updated = transform(current.picking)
            if (updated === current.picking) {
                current
            } else {
                current.copy(
                    revision = current.revision + 1,
                    picking = StockPicking(current.picking).apply {
                        putAll(updated)
                    },
                )
            }
        }
    }

}
