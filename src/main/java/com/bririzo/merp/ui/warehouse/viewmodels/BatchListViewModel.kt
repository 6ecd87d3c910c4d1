/*
 * Backs a warehouse screen that lists picking waves (batches) as a paged list, filtered by a
 * search query, a preset and an optional custom filter. The search text and the two filter state
 * flows feed `items`: a debounced query is combined with the domain that `batchPickingDomain`
 * derives from the filters. User actions run as coroutines in `viewModelScope`. They report
 * progress through the shared `_loadingState` and send one-off events through
 * `_batchListScreenAction`. A companion factory wires the use cases to their repositories for a
 * given `ListType`.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.CheckWaveAssignedUserUseCase
import com.bririzo.merp.ui.warehouse.domain.GetBatchPickingItemsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypesUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateVentorFilterSettingsUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateWaveResponsibleUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingWaveUseCase
import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.model.stockPickingWaveFilterByListType
import com.bririzo.merp.ui.warehouse.model.toDomain
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.CachedBatchTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.UserRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.flatMapConcatState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Several members are internal rather than private, so code in the same module outside this class
 * can read the repositories, use cases and mutable flows.
 */
class BatchListViewModel(
    internal val preferencesRepository: PreferencesRepository,
    internal val getBatchPickingItemsUseCase: GetBatchPickingItemsUseCase,
    internal val updateWaveResponsibleUseCase: UpdateWaveResponsibleUseCase,
    private val validateStockPickingWaveUseCase: ValidateStockPickingWaveUseCase,
    private val getStockPickingWaveUseCase: GetStockPickingWaveUseCase,
    private val updateVentorFilterSettingsUseCase: UpdateVentorFilterSettingsUseCase,
    private val checkWaveAssignedUserUseCase: CheckWaveAssignedUserUseCase,
    private val getStockPickingTypesUseCase: GetStockPickingTypesUseCase,
    val listType: ListType,
) : ViewModel() {

    /**
     * With a replay of one and DROP_OLDEST, `tryEmit` never fails and only the latest query is
     * kept. The initial empty string means `items` loads the unfiltered list without any user
     * input.
     */
    private val _searchText = MutableSharedFlow<String>(1, 0, BufferOverflow.DROP_OLDEST)
        .apply { tryEmit("") }

    private val _batchPickingFilterPreset = MutableStateFlow(BatchPickingFilterPreset.IN_PROGRESS)
    /**
     * Starts from the saved filter for this `listType`, or null if none is stored. It is read
     * while the object is being constructed, which works because `preferencesRepository` and
     * `listType` are constructor properties and already set.
     */
    private val _batchPickingFilter = MutableStateFlow(getCurrentBatchPickingFilter())

    /**
     * Recomputed whenever either the custom filter or the preset changes.
     */
    val stateViewStringRes: Flow<Int> =
        combine(_batchPickingFilter, _batchPickingFilterPreset) { filter, preset ->
            stateViewStringRes(filter, preset)
        }

    /**
     * A non-null custom filter wins over the preset. For example, with no saved filter the initial
     * value is null, so the IN_PROGRESS preset's filter is turned into the domain.
     */
    internal val batchPickingDomain: Flow<List<Array<Any>>> = combine(
        _batchPickingFilter,
        _batchPickingFilterPreset
    ) { filter, preset ->
        (filter ?: preset.batchPickingFilter).toDomain()
    }

    /**
     * Shared by `validateBatch`, `printWave` and `applyBatchPickingFilter`, so overlapping calls
     * all write the same loading state.
     */
    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)

    /**
     * It has no replay and no buffer, so an action emitted while nothing is collecting is lost.
     */
    internal val _batchListScreenAction = MutableSharedFlow<BatchListScreenAction>()

    private val _afterScan = AtomicBoolean(false)

    val batchPickingPresetValue
        get() = _batchPickingFilterPreset.value

    val batchPickingFilterValue
        get() = _batchPickingFilter.value

    val loadingState: StateFlow<LoadingState>
        get() = _loadingState

    val batchListScreenAction: SharedFlow<BatchListScreenAction>
        get() = _batchListScreenAction

    /**
     * The first query is delayed by 800 ms as well, because debounce applies to it too.
     * `flatMapLatest` cancels loading for an outdated query, and `transformLatest` restarts it
     * when the filter domain changes. Each read of this getter builds a new chain with its own
     * cache.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val items: Flow<PagingData<BatchPickingItem>>
        get() = _searchText
            .debounce(800L)
            .flatMapLatest { query -> batchPickingDomain.transformLatest { emitBatchItems(this, it, query) } }
            .cachedIn(viewModelScope)

    // Reading the flag resets it, so a scan is reported only once.
    val afterScan: Boolean
        get() = _afterScan.getAndSet(false)


    /**
     * The flag is set before the query is emitted, so it is already raised by the time results for
     * the scanned query arrive.
     */
    fun updateSearchQuery(query: String, wasScanned: Boolean = false) {
        if (wasScanned) {
            _afterScan.set(true)
        }
        viewModelScope.launch { _searchText.emit(query) }
    }

    fun startBatch(item: BatchPickingItem) {
        // Waves in any other state are ignored without feedback.
        if (item.state != StockPickingWaveState.DRAFT && item.state != StockPickingWaveState.RUNNING)
            return
        viewModelScope.launch {
            StartBatchJob(this@BatchListViewModel, item).run()
        }

    }

    fun checkAssignedUser(item: BatchPickingItem): Flow<UiState<Unit>> {
        // Only the V13 server path checks the assignment; on other servers the check passes at
        // once.
        return if (ErpService.getInstance().isV13) {
            checkWaveAssignedUserUseCase(item.id).flatMapConcat { checkAssignedUserFlow(it, item) }
        } else {
            flowOf(UiState.Success(Unit))
        }
    }

    fun validateBatch(context: Context, id: ErpId) {
        viewModelScope.launch {
            // The list type is passed so validation uses the same list context as this screen.
            validateStockPickingWaveUseCase(context, id, listType).collectUiState(
                _loadingState, ValidateBatchCollector(this@BatchListViewModel)
            )
        }
    }

    fun printWave(id: ErpId) {
        viewModelScope.launch {
            // The loaded wave is forwarded to the screen as a print action.
            getStockPickingWaveUseCase(id).collectUiState(
                _loadingState
            ) { wave ->
                _batchListScreenAction.emit(BatchListScreenAction.PrintWave(wave))
            }
        }
    }

    fun applyBatchPickingFilterPreset(batchPickingFilterPreset: BatchPickingFilterPreset) {
        // The custom filter is replaced by the preset's own filter, so choosing a preset discards
        // any custom filter.
        _batchPickingFilterPreset.value = batchPickingFilterPreset
        _batchPickingFilter.value = batchPickingFilterPreset.batchPickingFilter
    }

    fun applyBatchPickingFilter(batchPickingFilter: BatchPickingFilter) {
        // The filter is set before the stock picking types are loaded, so the list refreshes
        // without waiting for that request.
        _batchPickingFilter.value = batchPickingFilter
        viewModelScope.launch {
            val uid = "BatchListViewModel.applyBatchPickingFilter"
            val trace = Trace.create(uid)
            trace.start()
            try {
                getStockPickingTypesUseCase(false).collectUiState(
                    _loadingState, BatchPickingFilterCollector(this@BatchListViewModel, batchPickingFilter)
                )
            } finally {
                // Stopping the trace in `finally` ends it even if the collection fails or the
                // coroutine is cancelled.
                trace.stop()
            }
        }
    }

    internal fun updateVentorFilterSettings(ventorFilterSettings: String) {
        // Runs in the background; its results are not observed here.
        updateVentorFilterSettingsUseCase(ventorFilterSettings).launchIn(viewModelScope)
    }

    /**
     * Returns null when no settings are saved or when they hold no filter for this list type. It
     * is traced separately because it runs during construction.
     */
    private fun getCurrentBatchPickingFilter(): BatchPickingFilter? {
        val uid = "BatchListViewModel.getCurrentBatchPickingFilter"
        val trace = Trace.create(uid)
        trace.start()
        return try {
            preferencesRepository.getVentorFilterSettings()
                ?.stockPickingWaveFilterByListType(listType)
                ?.let { BatchPickingFilter.fromStockPickingWaveFilter(it) }
        } finally {
            trace.stop()
        }
    }

    companion object {
        /**
         * Each `create` call builds new repository instances, ignoring `modelClass`, and casts the
         * result to the requested type.
         */
        fun getFactory(sharedPreferences: SharedPreferences, listType: ListType): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val preferencesRepository = PreferencesRepositoryImpl(PreferencesLocalDataSource(sharedPreferences))
                    // This single instance is shared by the four batch use cases below, so they
                    // all work against the same repository.
                    val batchTransferRepository = CachedBatchTransferRepositoryImpl()
                    return BatchListViewModel(
                        preferencesRepository,
                        GetBatchPickingItemsUseCase(batchTransferRepository),
                        UpdateWaveResponsibleUseCase(batchTransferRepository),
                        ValidateStockPickingWaveUseCase(WarehouseServiceAsync(), PackOperationsRepositoryImpl(), StockPickingDetailsRepositoryImpl()),
                        GetStockPickingWaveUseCase(batchTransferRepository),
                        UpdateVentorFilterSettingsUseCase(UserRepositoryImpl()),
                        CheckWaveAssignedUserUseCase(batchTransferRepository),
                        GetStockPickingTypesUseCase(WarehouseRepositoryImpl()),
                        listType
                    ) as T
                }
            }
    }
}
