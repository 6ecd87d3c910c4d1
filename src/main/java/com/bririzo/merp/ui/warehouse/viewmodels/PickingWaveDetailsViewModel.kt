/*
 * Drives the picking-wave details screen. It loads a wave together with its picking type and
 * warehouse, then the wave's pickings and lines, and publishes each result as a UiState in
 * internal state flows that the screen reads through read-only views. Starting a wave settles the
 * assigned user and confirms a draft wave. It then counts the unfinished lines per picking in
 * WaveProcessingState and emits a screen action that opens the first line. continueProcessingWave
 * takes each answer from the transfer screen, lowers those counts, and then validates a picking,
 * finishes the wave or reloads. Server wizard steps and dialogs become suspending calls through
 * callbackFlow, and one-shot events go out through a shared flow without replay. Many steps are
 * delegated to package helpers that receive this view model and write its internal flows.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.QualityCheckDialogResult
import com.bririzo.merp.ui.warehouse.domain.AssignWaveUserUseCase
import com.bririzo.merp.ui.warehouse.domain.CallSmsUseCase
import com.bririzo.merp.ui.warehouse.domain.CheckAssignmentResult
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
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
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
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingWaveDetailsData
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.util.BatchPickingSettings
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.AdditionalAction
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.TracingScope
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Parameters marked internal are read by the package helpers that receive this view model;
 * startWave only seeds _isStartWave.
 */
class PickingWaveDetailsViewModel(
    val waveId: ErpId,
    startWave: Boolean,
    val listType: ListType,
    private val odooVersionProvider: OdooVersionProvider,
    private val waveRepository: BatchTransferRepository,
    private val getStockPickingWaveUseCase: GetStockPickingWaveUseCase,
    private val getPickingWaveStockPickingsDataUseCase: GetPickingWaveStockPickingsDataUseCase,
    internal val recomputePackOperationsUseCase: RecomputePackOperationsUseCase,
    private val getPickingWaveOperationItemsUseCase: GetPickingWaveOperationItemsUseCase,
    private val checkWaveAssignedUserUseCase: CheckWaveAssignedUserUseCase,
    internal val assignWaveUserUseCase: AssignWaveUserUseCase,
    internal val validateWaveUseCase: ValidateWaveUseCase,
    private val checkWaveAvailabilityUseCase: CheckWaveAvailabilityUseCase,
    internal val undoneQtyUseCase: UndoneQtyUseCase,
    internal val unpackStockPackageLevelUseCase: UnpackStockPackageLevelUseCase,
    private val createBackorderUseCase: CreateBackorderUseCase,
    private val callSmsUseCase: CallSmsUseCase,
    private val processConsumptionTransferUseCase: ProcessConsumptionTransferUseCase,
    private val processExpiryTransferUseCase: ProcessExpiryTransferUseCase,
    private val processImmediateTransferUseCase: ProcessImmediateTransferUseCase,
    private val processMoreItemsUseCase: ProcessMoreItemsUseCase,
    private val validateStockPickingUseCase: ValidateStockPickingUseCase,
    private val getPopupDialogDataUseCase: GetPopupDialogDataUseCase,
    internal val confirmStockPickingWaveUseCase: ConfirmStockPickingWaveUseCase,
    internal val updatePackOperationUseCase: UpdatePackOperationUseCase,
    private val findPackOperationDetailItemUseCase: FindPackOperationDetailItemUseCase,
    internal val putInPackUseCase: PutInPackUseCase,
    updateWarehouseUseCase: UpdateWaveUseCase,
    internal val getWarehouseUseCase: GetWarehouseUseCase,
) : ViewModel() {

    // The constructor parameter is named updateWarehouseUseCase, but the helpers reach the same
    // instance under this name.
    internal val updateWaveUseCase: UpdateWaveUseCase = updateWarehouseUseCase

    // Passed to every collectUiState call in this class; the screen observes the debounced
    // loadingState, not this flow directly.
    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    /**
     * No replay buffer: an action emitted while nothing collects is dropped.
     */
    internal val _pickingWaveDetailsScreenAction = MutableSharedFlow<PickingWaveDetailsScreenAction>()
    // Each of these state flows starts as UiState.loading and holds the latest load result.
    // Methods below read them with getOrNull and return early when that gives null.
    internal val _wave = MutableStateFlow<UiState<StockPickingWave>>(UiState.loading)
    internal val _wavePickingType = MutableStateFlow<UiState<StockPickingType>>(UiState.loading)
    // Read together with the picking type in startCurrentOperation to decide whether the wave is
    // in its warehouse's input zone.
    internal val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.loading)
    internal val _pickingWaveStockPickingsData =
        MutableStateFlow<UiState<PickingWaveStockPickingsData>>(UiState.loading)
    internal val _pickingWaveOperationItems =
        MutableStateFlow<UiState<PickingWaveOperationItems>>(UiState.loading)
    /**
     * Null until the wave is started in this screen.
     */
    internal val _waveProcessingState = MutableStateFlow<WaveProcessingState?>(null)
    /**
     * While true, the next load that still leaves work to pick opens the transfer screen.
     */
    internal val _isStartWave = MutableStateFlow(startWave)
    /**
     * Ids of the pack operations processed in this screen; they keep a reloaded line from being
     * opened again.
     */
    internal val processedPackOperationIds: MutableSet<ErpId> = LinkedHashSet()
    // An AtomicBoolean, so the flag can be set and read from different threads without a lock.
    private val _productInfoLayoutWasClosed = AtomicBoolean(false)
    // The running line-details load. Each call to loadPickingWaveLineDetails cancels it and stores
    // the replacement.
    private var lineDetailsJob: Job? = null

    // Read-only views of the mutable flows above. The underscored flows are internal, so writes
    // are limited to this module.
    val wave: StateFlow<UiState<StockPickingWave>>
        get() = _wave

    val waveType: StateFlow<UiState<StockPickingType>>
        get() = _wavePickingType

    val warehouse: StateFlow<UiState<Warehouse>>
        get() = _warehouse

    // A subscriber only sees actions emitted after it starts collecting.
    val pickingWaveDetailsScreenAction: SharedFlow<PickingWaveDetailsScreenAction>
        get() = _pickingWaveDetailsScreenAction

    /**
     * Errors pass at once; other states are debounced by 300 ms, so short loads never show.
     */
    val loadingState: Flow<LoadingState>
        get() = _loadingState
            .debounce { state -> if (state is LoadingState.Error) 0L else 300L }
            .distinctUntilChanged()

    /**
     * Follows the latest wave; each stock pickings state is paired with it.
     */
    @Suppress("UNCHECKED_CAST")
    val pickingWaveDetailsData: Flow<UiState<PickingWaveDetailsData>> = _wave.flatMapLatest { state ->
        flow<Any> { PickingWaveDetailsFlatMapLatestState(this@PickingWaveDetailsViewModel)(this, state) }
    } as Flow<UiState<PickingWaveDetailsData>>

    // Both this and completeOperations wrap the same _pickingWaveOperationItems state flow.
    val operationsToPick: Flow<UiState<List<TransferOperationItem>?>> =
        PickingWaveDetailsOperationsFlow(_pickingWaveOperationItems)

    val completeOperations: Flow<UiState<List<TransferOperationItem>?>> =
        PickingWaveDetailsCompleteFlow(_pickingWaveOperationItems)

    // Empty while the pickings are loading, have failed, or carry a null list.
    val stockPickings: List<StockPicking>
        get() = _pickingWaveStockPickingsData.value.getOrNull()?.stockPickings.orEmpty()

    /**
     * Read anew on each access, so a change made on the settings screen applies at once.
     */
    val settings: BatchPickingSettings
        get() {
            // The application is taken from the ErpService singleton, so the settings can be read
            // without an activity.
            val context = ErpService.getInstance().application
            // Cluster picking and picking wave each have their own settings source; every other
            // list type falls to the batch picking settings.
            return when (listType) {
                ListType.CLUSTER_PICKING -> WHTransferSettings.getInstance(context, StockPickingZone.CLUSTER_PICKING)
                    .getClusterPickingSettings(context)
                ListType.PICKING_WAVE -> WHTransferSettings.getInstance(context, StockPickingZone.WAVE_PICKING)
                    .getPickingWaveSettings(context)
                else -> WHTransferSettings.getInstance(context, StockPickingZone.PICKING_WAVE)
                    .getBatchPickingSettings(context)
            }
        }

    // Stays false until setProductInfoLayoutNoteWasClosed(true) is called.
    val productInfoLayoutWasClosed: Boolean
        get() = _productInfoLayoutWasClosed.get()

    // reloadData starts the first load before the combine below subscribes. Both flows begin at
    // UiState.loading, so the checker first sees a loading pair.
    init {
        reloadData()
        // StateFlows always hold a value, so combine calls the checker at once and again on every
        // change of either flow. This collection never completes and lasts until viewModelScope is
        // cancelled.
        viewModelScope.launch {
            // The transfer screen opens again each time the lines load with work left, while the
            // wave is being processed.
            combine(_pickingWaveOperationItems, _pickingWaveStockPickingsData) { items, pickings ->
                CanStartChecker(this@PickingWaveDetailsViewModel)(items, pickings)
            }.filter { it }.collect {
                // The flag is cleared before startTransfer, so this trigger consumes the start
                // request. continueProcessingWave sets it again after each processed result.
                _isStartWave.value = false
                startTransfer()
            }
        }
    }

    /**
     * allOperations are the lines to pick when the wave was started; leftToProcess counts the
     * unfinished ones per picking.
     */
    data class WaveProcessingState(
        val allOperations: List<TransferOperationItem>,
        val leftToProcess: Map<ErpId, Int>,
        val completePackOperationIds: Set<Long> = emptySet(),
        val numpadCameraVisible: Boolean = false,
    )

    // Runs loadData without the finish step. continueProcessingWave passes true only when no
    // picking has lines left.
    fun reloadData() {
        loadData(finishWave = false)
    }

    // finishWave is handed to LoadDataCollector, so a plain reload and a load that ends the wave
    // share one path.
    private fun loadData(finishWave: Boolean) {
        // Each call launches its own collection, and earlier loads are not cancelled, unlike the
        // line-details job.
        viewModelScope.launch {
            // flatMapConcat handles wave states one at a time, waiting for each inner flow from
            // waveWithPickingType to finish. The cast is unchecked and only changes the declared
            // element type.
            @Suppress("UNCHECKED_CAST")
            getStockPickingWaveUseCase(waveId)
                .flatMapConcat { state -> waveWithPickingType(this@PickingWaveDetailsViewModel, waveId, state) }
                .let { it as Flow<UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>> }
                .collect(LoadDataCollector<Unit>(this@PickingWaveDetailsViewModel, finishWave))
        }
    }

    /**
     * The wave's picking type; an empty answer is an error.
     */
    internal fun loadPickingType(waveId: ErpId, pickingType: ErpId): Flow<UiState<StockPickingType>> = flow {
        // Loading goes out first, so collectors see a loading step even when the repository
        // answers at once.
        emit(UiState.loading)
        // Only the first returned type is used. A Success with an empty list and a Try.Error both
        // end in UiState.error.
        when (val result = waveRepository.getStockPickingTypes(waveId, listOf(pickingType))) {
            is Try.Success -> emit(result.value.firstOrNull()?.let { UiState.Success(it) } ?: UiState.error)
            is Try.Error -> emit(UiState.error)
        }
    }

    // Reloads only the pickings and lines of the wave already held; the wave, its type and its
    // warehouse are kept.
    fun reloadLineDetails() {
        // Without a loaded wave there is nothing to reload from, so the full load runs instead.
        val wave = _wave.value.getOrNull() ?: return reloadData()
        loadPickingWaveLineDetails(wave, isShowEntirePackages(), false)
    }

    // On version 19 and higher the flag comes from the screen settings. Older servers take it from
    // the wave's picking type, and it is false while that type is not loaded.
    private fun isShowEntirePackages(): Boolean =
        if (odooVersionProvider.isV19andHigher) {
            settings.isVentorEntirePackage
        } else {
            _wavePickingType.value.getOrNull()?.isShowEntirePackages ?: false
        }

    /**
     * Loads the wave's pickings and its lines side by side. With finishWave the pickings go to
     * FinishWaveCollector, which ends the wave when no picking is left open.
     */
    internal fun loadPickingWaveLineDetails(wave: StockPickingWave, isShowEntirePackages: Boolean, finishWave: Boolean) {
        // Null entries in the wave's picking list are dropped before the ids reach either use
        // case.
        val pickingIds = wave.fieldPickings.orEmpty().filterNotNull()
        // Cancelling the previous job also cancels its two children, so an older, slower load
        // cannot publish over a newer one.
        lineDetailsJob?.cancel()
        // The two children run concurrently, so pickings and lines may arrive in either order.
        lineDetailsJob = viewModelScope.launch {
            launch {
                // Each pickings state is expanded through flatMapStockPickingsState, one at a
                // time, before it reaches a collector.
                val pickings = getPickingWaveStockPickingsDataUseCase(waveId, pickingIds)
                    .flatMapConcat { state -> flatMapStockPickingsState(state) }
                // Only in finish mode do the pickings go to FinishWaveCollector; otherwise
                // handlePickingsState takes each state.
                if (finishWave) {
                    pickings.collect(FinishWaveCollector(this@PickingWaveDetailsViewModel, wave))
                } else {
                    pickings.collect { state -> handlePickingsState(state) }
                }
            }
            launch {
                // Settings such as line grouping are read when the load starts, so a changed
                // setting applies from the next load.
                getPickingWaveOperationItemsUseCase(
                    waveId = waveId,
                    operationsToPickIds = wave.operationsToPick.orEmpty().filterNotNull(),
                    moveLineIds = wave.moveLines.orEmpty().filterNotNull(),
                    pickingIds = pickingIds,
                    isNewRoutingModuleInstalled = wave.isNewRoutingModuleInstalled,
                    isRoutingModuleOptimized = wave.isRoutingModuleOptimized,
                    isGroupLine = settings.isGroupLines,
                    isShowEntirePackages = isShowEntirePackages,
                ).collect(ContinueProcessingWaveCollector(this@PickingWaveDetailsViewModel, wave))
            }
        }
    }

    /**
     * Emits the data once before the recompute states that are mapped onto it.
     */
    internal suspend fun FlowCollector<UiState<PickingWaveStockPickingsData>>.emitStockPickingsSuccess(
        data: PickingWaveStockPickingsData
    ) {
        // A single Success emission; the caller decides what follows it.
        emit(UiState.Success(data))
    }

    /**
     * Only V13 tracks who holds a wave; elsewhere the current user always does.
     */
    fun checkAssignedUser(): Flow<UiState<CheckAssignmentResult>> =
        if (odooVersionProvider.isV13) {
            checkWaveAssignedUserUseCase(waveId)
        } else {
            // flowOf emits this one Success and completes, with no loading step before it.
            flowOf(UiState.Success(CheckAssignmentResult.AssignedOnCurrentUser))
        }

    // Assignment states go through the transform in order, and each waits until the previous inner
    // flow completes.
    private fun assignedToCurrentUser(): Flow<UiState<Unit>> =
        checkAssignedUser().flatMapConcat { state ->
            PickingWaveDetailsCheckAssignedUserTransform(this@PickingWaveDetailsViewModel).transform(state)
        }

    /**
     * The dialog asking to take over a wave held by another user; cancelling leaves it as it is.
     */
    internal fun reassignWaveAction(
        result: CheckAssignmentResult.AssignedOnAnotherUser,
        onAssign: () -> Unit,
    ): PickingWaveDetailsScreenAction =
        PickingWaveDetailsScreenAction.AssignWaveToCurrentUserDialog(
            currentResponsible = result.assignedOn,
            onAssign = onAssign,
            onCancel = {},
        )

    // Suspends until every current subscriber has received the action; with no subscriber the
    // action is lost.
    internal suspend fun sendScreenAction(action: PickingWaveDetailsScreenAction) {
        _pickingWaveDetailsScreenAction.emit(action)
    }

    // The lines are captured now, so the counts made when the wave starts use the lines loaded at
    // this moment, not those of a later reload.
    fun startTransfer() {
        // Nothing happens, and no error is shown, until both the wave and its lines have loaded.
        val wave = _wave.value.getOrNull() ?: return
        val items = _pickingWaveOperationItems.value.getOrNull() ?: return
        // The trace starts here and is handed to StartTransferCollector, which records metrics on
        // it.
        val trace = FirebasePerformance.startTrace("PickingWaveDetailsViewModel.startTransfer")
        viewModelScope.launch {
            try {
                // A draft wave is confirmed once its user is settled.
                @Suppress("UNCHECKED_CAST")
                assignedToCurrentUser()
                    .flatMapConcat(ConfirmDraftWaveFlow(wave, this@PickingWaveDetailsViewModel))
                    .let { it as Flow<UiState<StockPickingWave>> }
                    .collectUiState(_loadingState, StartTransferCollector(this@PickingWaveDetailsViewModel, trace, items))
            } finally {
                // Stopped in finally, so the trace ends on success, on error and on cancellation
                // alike.
                trace.stop()
            }
        }
    }

    /**
     * Opens the wave's input zone when the wave's type is its warehouse's input type, else the
     * first line left.
     */
    internal suspend fun startCurrentOperation() {
        // Returns when the wave has not been started in this screen.
        val state = _waveProcessingState.value ?: return
        val items = _pickingWaveOperationItems.value.getOrNull()
        val (todoQty, doneQty) = todoDoneQty()
        val stockPickingType = _wavePickingType.value.getOrNull()
        val warehouse = _warehouse.value.getOrNull()
        // The input-zone branch needs both the picking type and the warehouse loaded; otherwise
        // the line-by-line path runs.
        if (stockPickingType != null && warehouse != null &&
            PickingWaveStockPickingsData.WarehouseWithStockPickingType(warehouse, stockPickingType).isInputZone
        ) {
            // The input-zone case hands off entirely and skips the line search below.
            PickingWaveDetailsStartOperation(state, items, this, stockPickingType, todoQty, doneQty)(viewModelScope)
            return
        }
        val item = state.allOperations.firstOrNull { operation ->
            when (operation) {
                is TransferOperationItem.PackOperationItem ->
                    !operation.packOperation.isProcessed && operation.packOperation.id !in processedPackOperationIds
                is TransferOperationItem.PackageLevelItem -> !operation.packageLevel.isDone
            }
        } ?: return
        // Stops if the pickings are not loaded or the line's picking is not among them.
        val data = _pickingWaveStockPickingsData.value.getOrNull() ?: return
        val picking = data.stockPickings.find { it.id == item.pickingKey } ?: return
        val pickingData = data.stockPickingsDataMap[picking]
        // Null rather than an empty list when nothing is complete; otherwise an ArrayList copy of
        // the ids.
        val completeIds = state.completePackOperationIds.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
        val isPickingWave = listType == ListType.PICKING_WAVE
        val isClusterPicking = listType == ListType.CLUSTER_PICKING
        // Branch order matters. On version 11 and higher, a pack-operation line uses its grouped
        // operation ids. Package-level lines take their own action on any version. Any remaining
        // pack-operation line uses its single operation id together with the picking's warehouse.
        val action = when {
            odooVersionProvider.isV11AndHigher && item is TransferOperationItem.PackOperationItem ->
                PickingWaveDetailsScreenAction.StartProcessingTransfer.StartPackOperationOdoo11(
                    pickingData?.stockPickingType, picking, item.packOperation.packOperationIdsOdoo11, completeIds,
                    isPickingWave, isClusterPicking, waveId, todoQty, doneQty, state.numpadCameraVisible,
                    item.packOperation.isGroup,
                )
            item is TransferOperationItem.PackageLevelItem ->
                PickingWaveDetailsScreenAction.StartProcessingTransfer.StartStockPackageLevelOdoo11(
                    pickingData?.stockPickingType, picking, item.packageLevel,
                    isPickingWave, isClusterPicking, waveId, todoQty, doneQty, state.numpadCameraVisible,
                )
            item is TransferOperationItem.PackOperationItem ->
                PickingWaveDetailsScreenAction.StartProcessingTransfer.StartPackOperation(
                    pickingData?.warehouse, pickingData?.stockPickingType, picking, item.packOperation.id, completeIds,
                    isPickingWave, isClusterPicking, waveId, todoQty, doneQty, state.numpadCameraVisible,
                )
            else -> return
        }
        _pickingWaveDetailsScreenAction.emit(action)
    }

    // Null when the line has no picking, which makes every lookup by picking id fail.
    private val TransferOperationItem.pickingKey: ErpId?
        get() = when (this) {
            is TransferOperationItem.PackOperationItem -> packOperation.picking?.key
            is TransferOperationItem.PackageLevelItem -> packageLevel.picking?.key
        }

    /**
     * Lines still to pick that are not processed here, and the lines already done.
     */
    private fun todoDoneQty(): Pair<Int, Int> {
        // Gives 0 and 0 while the lines are not loaded.
        val items = _pickingWaveOperationItems.value.getOrNull() ?: return Pair(0, 0)
        val todo = items.operationsToPick.count { item ->
            when (item) {
                is TransferOperationItem.PackOperationItem ->
                    !item.packOperation.isProcessed && item.packOperation.id !in processedPackOperationIds
                is TransferOperationItem.PackageLevelItem -> !item.packageLevel.isDone
            }
        }
        // The done count is the size of completeOperations and does not include lines recorded
        // only locally.
        return Pair(todo, items.completeOperations.size)
    }

    /**
     * Takes the answer of the transfer screen: records the processed lines, validates a picking
     * whose last line was done (unless the wave validates as a whole), and goes on with the wave
     * or finishes it when nothing is left.
     */
    fun continueProcessingWave(result: WaveProcessingResult?) {
        // A null result shows a toast and reloads everything; the processing state and its counts
        // stay as they were.
        if (result == null) {
            viewModelScope.launch { ContinueProcessingWaveToastAction(this@PickingWaveDetailsViewModel).run() }
            reloadData()
            return
        }
        val processedIds = result.stockMoveLineIds.orEmpty()
        // The ids are added before any reload below starts.
        processedIds.forEach { processedPackOperationIds.add(ErpId.erpIdWithData(it)) }
        // With no picking id, or a picking missing from leftToProcess, the counts are left
        // unchanged.
        val pickingId = result.picking?.id
        // Returns null, and changes nothing, if the wave was not started in this screen.
        val state = _waveProcessingState.updateAndGetState { current ->
            current.copy(
                leftToProcess = if (pickingId != null && current.leftToProcess.containsKey(pickingId)) {
                    // Example: picking A with 3 lines left and 2 returned ids keeps 1; with 5
                    // returned ids the count is clamped to 0, not -2.
                    current.leftToProcess + (pickingId to (current.leftToProcess.getValue(pickingId) - processedIds.size).coerceAtLeast(0))
                } else {
                    current.leftToProcess
                },
                completePackOperationIds = current.completePackOperationIds + processedIds,
                numpadCameraVisible = result.numpadCameraWasVisible,
            )
        }
        // While a serial number waits for its reservation the wave is not continued.
        _isStartWave.value = !result.waitingForReservationSerialNumber
        // True only when this result brought its own picking to exactly zero.
        val pickingDone = pickingId != null && state?.leftToProcess?.get(pickingId) == 0
        // The first matching branch wins. Validating a finished picking comes before finishing the
        // wave, so with per-picking validation the wave is not finished in the same call.
        when {
            pickingDone && !settings.isValidateInBatch ->
                viewModelScope.launch { WaveProcessingValidation(this@PickingWaveDetailsViewModel, result).run() }
            // all is true on an empty map, so a wave started with nothing counted also goes to the
            // finishing load.
            state != null && state.leftToProcess.values.all { it == 0 } -> loadData(finishWave = true)
            // Otherwise a full reload requested by the result beats the lighter reload of the
            // lines.
            result.reloadWave -> reloadData()
            else -> reloadLineDetails()
        }
    }

    // Applies transform only when a state exists; a null state stays null.
    private inline fun MutableStateFlow<WaveProcessingState?>.updateAndGetState(
        transform: (WaveProcessingState) -> WaveProcessingState
    ): WaveProcessingState? {
        // update may run the transform more than once if another writer changes the value in
        // between, so the transform must not have side effects.
        update { current -> current?.let(transform) }
        return value
    }

    // Opens one line once the wave's user is settled, and does nothing if the pickings or the
    // line's picking are not loaded.
    fun openItem(item: TransferOperationItem) {
        val data = _pickingWaveStockPickingsData.value.getOrNull() ?: return
        // A line whose picking is not loaded is not opened.
        val picking = data.stockPickings.find { it.id == item.pickingKey } ?: return
        // The counts are taken now, before the user check, and passed to the collector as they
        // are.
        val (todoQty, doneQty) = todoDoneQty()
        viewModelScope.launch {
            assignedToCurrentUser().collectUiState(
                _loadingState,
                PickingWaveOpenItemCollector(data, this@PickingWaveDetailsViewModel, item, picking, todoQty, doneQty)
            )
        }
    }

    /**
     * Scans do nothing until the lines have loaded; the code is looked up on the server.
     */
    fun openItemByCode(code: String?) {
        // Null or empty codes are ignored.
        if (code.isNullOrEmpty()) return
        // An empty list of lines to pick counts as no lines, so the scan is dropped.
        val operationsToPick = _pickingWaveOperationItems.value.getOrNull()?.operationsToPick
            ?.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch {
            // Each scan starts a separate lookup; earlier lookups keep running.
            findPackOperationDetailItemUseCase(code)
                .collect(OpenItemByCodeCollector(this@PickingWaveDetailsViewModel, operationsToPick, code))
        }
    }

    fun resetQty(item: TransferOperationItem.PackOperationItem) {
        viewModelScope.launch {
            // ResetQtyFlowCollector receives the outcome of the user check, so no reset step runs
            // before it.
            assignedToCurrentUser().collectUiState(_loadingState, ResetQtyFlowCollector(this@PickingWaveDetailsViewModel, item))
        }
    }

    fun unpackPackage(item: TransferOperationItem.PackageLevelItem) {
        // A package level without a picking cannot be unpacked, so the call is ignored without
        // notice.
        val pickingId = item.packageLevel.picking?.key ?: return
        viewModelScope.launch {
            unpackStockPackageLevelUseCase(item.packageLevel, pickingId)
                .collectUiState(_loadingState, UnpackPackageReloadCollector(this@PickingWaveDetailsViewModel))
        }
    }

    fun checkAvailability() {
        viewModelScope.launch {
            // Availability is checked for the whole wave, not for a single picking.
            checkWaveAvailabilityUseCase(waveId)
                .collectUiState(_loadingState, CheckAvailabilityCollector(this@PickingWaveDetailsViewModel))
        }
    }

    fun putInPack(activity: AppCompatActivity) {
        // The activity is passed through to putInPackAction, but the coroutine is bound to
        // viewModelScope, not to the activity's lifecycle.
        viewModelScope.launch { putInPackAction(this@PickingWaveDetailsViewModel, activity) }
    }

    /**
     * Validates the whole wave with the lines still to pick.
     */
    fun validate() {
        // Ignored without notice until the wave and its lines have loaded.
        val wave = _wave.value.getOrNull() ?: return
        val items = _pickingWaveOperationItems.value.getOrNull() ?: return
        viewModelScope.launch { runValidate(wave, items) }
    }

    /**
     * Grouped lines are checked through their own operations; quantities the server set to zero
     * are written back when the validation does not go through.
     */
    internal suspend fun runValidate(wave: StockPickingWave, items: PickingWaveOperationItems) {
        // Example: line A groups operations 3 and 4, line B has no group and id 5, and line C
        // groups 4, which gives 3, 4 and 5. Package-level lines are left out. A group whose ids
        // are all null falls back to the line's own id.
        val packOperationIds = items.operationsToPick
            .filterIsInstance<TransferOperationItem.PackOperationItem>()
            .flatMap { item ->
                item.packOperation.packOperationsOdoo11?.mapNotNull { it?.id }?.takeIf { it.isNotEmpty() }
                    ?: listOf(item.packOperation.id)
            }
            .distinct()
        // The cast is unchecked. Each validation state passes through ValidateWaveStateTransform
        // in turn before ValidateRunUiStateCollector sees it.
        @Suppress("UNCHECKED_CAST")
        (validateWaveUseCase(wave.id, packOperationIds)
            .flatMapConcat { state -> ValidateWaveStateTransform(this)(state) } as Flow<UiState<Boolean>>)
            .collectUiState(_loadingState, ValidateRunUiStateCollector(this, wave))
    }

    // Each validation state is expanded, in order, by ValidateStockPickingFlatMapState.
    fun validateStockPicking(pickingId: ErpId): Flow<UiState<Boolean>> =
        validateStockPickingUseCase(pickingId).flatMapConcat(ValidateStockPickingFlatMapState(this))

    /**
     * Follows the additional actions until none is left; Success(true) means done.
     */
    fun processAdditionalActionResult(result: AdditionalActionResult): Flow<UiState<Boolean>> =
        processResult(this, result)

    /**
     * Asks what the server's wizard needs, then runs the answer; a refusal ends in an error state.
     */
    internal fun processAdditionalAction(
        windowAction: WindowAction,
        additionalAction: AdditionalAction,
    ): Flow<UiState<AdditionalActionResult>> = flow {
        // A single error emission, used for every refusal or missing input below.
        val cancelled = flowOf(UiState.error)
        // The dialogs below run inside the flow builder, so they appear only when the returned
        // flow is collected, and again on each new collection.
        val next: Flow<UiState<AdditionalActionResult>> = when (additionalAction) {
            AdditionalAction.AskQualityCheck -> {
                // The picking is the first numeric entry of button_validate_picking_ids in the
                // action context; for example, [null, "x", 42] gives 42. A context that is not a
                // map, a missing key, or a list with no number leads to the cancelled flow.
                val pickingId = ((windowAction.context as? Map<*, *>)?.get("button_validate_picking_ids") as? List<*>)
                    ?.firstNotNullOfOrNull { (it as? Number)?.toLong() }
                    ?.let { ErpId.erpIdWithData(it) }
                if (pickingId == null) {
                    cancelled
                } else {
                    // first takes the dialog's answer and then cancels the callbackFlow.
                    val dialogResult = callbackFlow {
                        awaitQualityCheckDialog(this@PickingWaveDetailsViewModel, pickingId)
                    }.first()
                    // Only FINISHED leads to validating the picking; any other answer cancels.
                    if (dialogResult == QualityCheckDialogResult.FINISHED) validateStockPickingUseCase(pickingId) else cancelled
                }
            }
            // Two setting values always create a backorder and two others always skip it without
            // asking. Any other value asks the user.
            AdditionalAction.AskBackOrder -> when (settings.askBackorder()) {
                "always_create_backorder", "yes" -> createBackorderUseCase(windowAction, true)
                "no", "never_create_backorder" -> createBackorderUseCase(windowAction, false)
                else -> when (
                    confirmDialog(
                        ConfirmDialogData(
                            Label.StringResLabel(R.string.backorder_options),
                            Label.StringResLabel(R.string.backorder_confirm_dialog_message_odoo9),
                            okLabel = Label.StringResLabel(R.string.ok),
                            negativeLabel = Label.StringResLabel(R.string.cancel),
                            neutralLabel = Label.StringResLabel(R.string.no_backorder),
                        )
                    )
                ) {
                    ConfirmDialogResult.OK -> createBackorderUseCase(windowAction, true)
                    ConfirmDialogResult.NEUTRAL -> createBackorderUseCase(windowAction, false)
                    // Cancel ends in the error state, and no backorder call is made.
                    ConfirmDialogResult.NEGATIVE -> cancelled
                }
            }
            // Each warning branch runs its use case only when the user answers OK.
            AdditionalAction.AskImmediateTransfer ->
                if (askWarning(R.string.immediate_transfer_message, R.string.apply, R.string.cancel)) {
                    processImmediateTransferUseCase(windowAction)
                } else cancelled
            AdditionalAction.AskExpiryTransfer ->
                if (askWarning(R.string.expiry_transfer_message, R.string.confirm, R.string.discard)) {
                    processExpiryTransferUseCase(windowAction)
                } else cancelled
            AdditionalAction.AskProcessedMoreItems ->
                if (askWarning(R.string.more_than_what_was_initially_planned_message, R.string.confirm, R.string.cancel)) {
                    processMoreItemsUseCase(windowAction)
                } else cancelled
            AdditionalAction.AskConsumptionTransfer ->
                if (askWarning(R.string.consumption_transfer_message, R.string.confirm, R.string.review_consumption)) {
                    processConsumptionTransferUseCase(windowAction)
                } else cancelled
            // No dialog here: the popup data for the action's resId is fetched and followed
            // through ProcessAdditionalActionFlow.
            AdditionalAction.AskReplenish ->
                ProcessAdditionalActionFlow(getPopupDialogDataUseCase.invoke(windowAction.resId), this@PickingWaveDetailsViewModel)
            // Confirm passes true and the disable button passes false to the SMS call; cancel
            // gives the error state.
            AdditionalAction.AskConfirmSms -> when (
                confirmDialog(
                    ConfirmDialogData(
                        Label.StringResLabel(R.string.sms_title),
                        Label.StringResLabel(R.string.sms_confirm_description),
                        okLabel = Label.StringResLabel(R.string.confirm),
                        negativeLabel = Label.StringResLabel(R.string.cancel),
                        neutralLabel = Label.StringResLabel(R.string.sms_disable),
                    )
                )
            ) {
                ConfirmDialogResult.OK -> callSmsUseCase(windowAction, true)
                ConfirmDialogResult.NEUTRAL -> callSmsUseCase(windowAction, false)
                ConfirmDialogResult.NEGATIVE -> cancelled
            }
        }
        // The chosen flow's states pass through as they come, and this flow ends when that flow
        // ends.
        emitAll(next)
    }

    // True only for OK; a negative or any other result counts as a refusal.
    private suspend fun askWarning(message: Int, okLabel: Int, negativeLabel: Int): Boolean =
        confirmDialog(
            ConfirmDialogData(
                Label.StringResLabel(R.string.warning),
                Label.StringResLabel(message),
                okLabel = Label.StringResLabel(okLabel),
                negativeLabel = Label.StringResLabel(negativeLabel),
            )
        ) == ConfirmDialogResult.OK

    /**
     * Shows the dialog and suspends until it is answered.
     */
    internal suspend fun confirmDialog(confirmDialogData: ConfirmDialogData): ConfirmDialogResult =
        callbackFlow {
            // The dialog action gets this producer scope to send its answer into.
            ConfirmDialogAction(this@PickingWaveDetailsViewModel, confirmDialogData, this).run()
            // callbackFlow requires the block to suspend here; returning without awaitClose would
            // fail with IllegalStateException. first then cancels the producer after one answer,
            // which ends awaitClose.
            awaitClose()
        }.first()

    fun setProductInfoLayoutNoteWasClosed(wasClosed: Boolean) {
        _productInfoLayoutWasClosed.set(wasClosed)
    }

    // Both of these read the settings anew on every call.
    fun isValidateInBatch(): Boolean = settings.isValidateInBatch

    fun isShowPutInPackInToolbar(): Boolean = settings.isShowPutInPackInToolbar

    /**
     * Drops the cached data of the wave and of its pickings.
     */
    fun clearStockPickingCache() {
        // The wave's own cache entry is removed even when no pickings are loaded.
        CacheService.removeTransferCacheData(waveId)
        // Only the pickings loaded right now are cleared, and pickings with a null id are skipped.
        stockPickings.forEach { picking -> picking.id?.let { CacheService.removeTransferCacheData(it) } }
    }

    /**
     * The wave form of the start: publishes the confirmed wave, counts the lines left per picking
     * and opens the first operation.
     */
    private class StartTransferCollector(
        private val viewModel: PickingWaveDetailsViewModel,
        private val measureTrace: Trace,
        private val pickingWaveOperationItems: PickingWaveOperationItems
    ) : FlowCollector<StockPickingWave> {
        /**
         * The confirmed wave is published first, so startCurrentOperation and other readers see
         * it.
         */
        override suspend fun emit(value: StockPickingWave) {
            viewModel._wave.value = UiState.Success(value)
            val tracingScope = TracingScope(measureTrace)

            // Example: picking A with one open and one processed line, picking B with one
            // unfinished package level, and a line with no picking give A to 1 and B to 1.
            val todo = tracingScope.measureMetric("compute_todo_operations") {
                // Keeps unfinished items only, as startCurrentOperation sees them (lines processed
                // here count as done even where the loaded items do not show it yet), grouped by
                // picking; items without a picking are dropped.
                pickingWaveOperationItems.operationsToPick
                    .asSequence()
                    .filter { item ->
                        when (item) {
                            is TransferOperationItem.PackOperationItem -> !item.packOperation.isProcessed &&
                                item.packOperation.id !in viewModel.processedPackOperationIds
                            is TransferOperationItem.PackageLevelItem -> !item.packageLevel.isDone
                        }
                    }
                    .groupBy { it.pickingKeyOf() }
                    .entries
                    .mapNotNull { (key, ops) -> key?.let { it to ops.size } }
                    .toMap()
            }

            // A fresh state replaces any earlier one, so the complete ids start empty and the
            // numpad flag starts false. allOperations keeps every line to pick, processed or not.
            viewModel._waveProcessingState.value = WaveProcessingState(
                allOperations = pickingWaveOperationItems.operationsToPick,
                leftToProcess = todo
            )

            // This must run after the state is set, because startCurrentOperation returns at once
            // while _waveProcessingState is null.
            tracingScope.measureMetric("startCurrentOperation") {
                viewModel.startCurrentOperation()
            }
        }

        /**
         * Follows the same rule as pickingKey. That member extension needs an outer instance as
         * its receiver, so this nested class keeps its own copy.
         */
        private fun TransferOperationItem.pickingKeyOf(): ErpId? = when (this) {
            is TransferOperationItem.PackageLevelItem -> packageLevel.picking?.key
            is TransferOperationItem.PackOperationItem -> packOperation.picking?.key
        }
    }

    companion object {
        /**
         * The factory takes a raw Long wave id. JvmStatic lets Java callers use these members as
         * static methods.
         */
        @JvmStatic
        fun getFactory(waveId: Long, startWave: Boolean, listType: ListType): ViewModelProvider.Factory =
            PickingWaveDetailsViewModelFactory(waveId, startWave, listType)

        /**
         * The first item whose pack operation (or one of its grouped operations), package level
         * or stock move matches.
         */
        @JvmStatic
        fun findItem(
            items: List<TransferOperationItem>,
            packageLevelPredicate: (StockPackageLevel) -> Boolean = { false },
            movePredicate: (StockMove) -> Boolean = { false },
            operationPredicate: (PackOperation) -> Boolean,
        ): TransferOperationItem? = items.firstOrNull { item ->
            when (item) {
                is TransferOperationItem.PackOperationItem ->
                    operationPredicate(item.packOperation) ||
                        item.packOperation.packOperationsOdoo11?.any { it != null && operationPredicate(it) } == true ||
                        item.stockMove?.let(movePredicate) == true
                is TransferOperationItem.PackageLevelItem ->
                    packageLevelPredicate(item.packageLevel) ||
                        item.packageLevel.packOperationsForPackages?.any { it != null && operationPredicate(it) } == true
            }
        }

        /**
         * A static entry point that delegates to the given model's processAdditionalActionResult.
         */
        @JvmStatic
        fun validateStockPickingProcessResult(
            model: PickingWaveDetailsViewModel,
            result: AdditionalActionResult,
        ): Flow<UiState<Boolean>> = model.processAdditionalActionResult(result)
    }
}

/**
 * The wave is done: the list screen opens.
 */
internal suspend fun notifyWaveDone(viewModel: PickingWaveDetailsViewModel) {
    // Delegates to StartListEmitter and suspends until its run returns.
    StartListEmitter(viewModel).run()
}

/**
 * Settles the wave's user, then validates the wave.
 */
internal fun assignedUserTransform(
    viewModel: PickingWaveDetailsViewModel,
): suspend (UiState<CheckAssignmentResult>) -> Flow<UiState<AdditionalActionResult>> = { state ->
    PickingWaveDetailsCheckAssignedUserTransform(viewModel).transform(state)
        .flatMapConcat { FinishWaveFlatMapper(viewModel).run(it) }
}

/**
 * Follows the additional actions of the wave's validation, then announces the finished wave.
 */
internal fun pickingWaveLoadingCollector(
    viewModel: PickingWaveDetailsViewModel,
    wave: StockPickingWave,
): FlowCollector<AdditionalActionResult> = FlowCollector { result ->
    viewModel.processAdditionalActionResult(result).collectUiState(viewModel._loadingState) {
        AdditionalActionCollector(viewModel, wave).emit(result)
    }
}

/**
 * Whatever the update gives, the validation that needed it has failed.
 */
internal fun <T> Flow<UiState<T>>.toErrorUiState(): Flow<UiState<Nothing>> =
    filter { it !is UiState.Loading }.map { UiState.error }

/**
 * The chosen quantity becomes the reset of the line.
 */
@Suppress("UNCHECKED_CAST")
internal fun resetQtyFlatMapTransform(
    viewModel: PickingWaveDetailsViewModel,
    item: TransferOperationItem.PackOperationItem,
): suspend (Int) -> Flow<UiState<ErpId>> = { quantity ->
    viewModel.resetQtyFlow(item, quantity) as Flow<UiState<ErpId>>
}
