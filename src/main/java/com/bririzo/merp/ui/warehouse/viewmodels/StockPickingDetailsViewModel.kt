package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.domain.AssignStockPickingUserUseCase
import com.bririzo.merp.ui.warehouse.domain.FindPackOperationDetailItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseTransferInitialDataUseCase
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchPackagingUseCase
import com.bririzo.merp.ui.warehouse.domain.UndoneQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData
import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingData
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class StockPickingDetailsViewModel(
    val stockPickingType: StockPickingType,
    stockPicking: StockPicking,
    warehouseTransferInitialData: WarehouseTransferInitialData? = null,
    reload: Boolean = false,
    var openItemByScannedCode: String? = null,
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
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
    val startTransferEvent: SharedFlow<StartTransferEvent>
    val warehouseTransferScreenAction: Flow<WarehouseTransferScreenAction>
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    private val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>()
    private val _startTransferEvent = MutableSharedFlow<StartTransferEvent>()
    private val _warehouseTransferScreenAction = MutableSharedFlow<WarehouseTransferScreenAction>()
    private val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.Loading())
    private val _picking = MutableStateFlow(
        RevisionedPicking(
            0,
            stockPicking,
        )
    )
    /**
     * Seeded from the picking passed to the constructor.
     */
    private val _initialResponsibleUser = MutableStateFlow(stockPicking.responsibleUser)
    private val _transferFragmentPickingNoteWasClosed = AtomicBoolean(false)
    private val _productInfoLayoutWasClosed = AtomicBoolean(false)
    private val _pickingNoteWasClosed = MutableStateFlow(false)
    /**
     * -1 means no finished operation is recorded; resetFinishedOperationIndex restores it.
     */
    private val finishedOperationIndex = AtomicInteger(-1)
    private val _validatePending = AtomicBoolean(false)
    private val _lineWasApplied = AtomicBoolean(false)
    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.loading)

    val stockPickingListItems: StateFlow<UiState<StockPickingListItems?>>

    val skuAndItemsData: StateFlow<UiState<SkuAndItemsData>>

    private val stockPickingData: StateFlow<UiState<StockPickingData>>
    /**
     * Keeps insertion order and accepts null ids.
     */
    private val processedPackOperations: MutableSet<ErpId?> = LinkedHashSet<ErpId?>()
    private val splittedPackOperations: MutableSet<ErpId?> = LinkedHashSet<ErpId?>()

    init {
        this.startTransferEvent = this._startTransferEvent
        this.warehouseTransferScreenAction = this._warehouseTransferScreenAction

        // The upstream is collected only while there are subscribers, and the value starts as
        // Loading.
        this.stockPickingListItems =
            this.getStockPickingItemsData().map { uiState ->
                uiState.mapData { stockPickingItemsData -> stockPickingItemsData.stockPickingListItems }
            }.stateIn(
                this.viewModelScope,
                SharingStarted.WhileSubscribed(),
                UiState.Loading()
            )
        // This has the same source as stockPickingListItems, so both move together on each items
        // update.
        this.skuAndItemsData =
            this.getStockPickingItemsData().map { uiState ->
                uiState.mapData { stockPickingItemsData ->
                    PickingProductDetailsHelper.getSkuAndItemsData(
                        stockPickingItemsData,
                        this.stockPickingType
                    )
                }
            }.stateIn(
                this.viewModelScope,
                SharingStarted.WhileSubscribed(),
                UiState.Loading()
            )
        // This must be built after stockPickingListItems and skuAndItemsData are assigned above,
        // because it combines both of them. The result is Success only when both hold data; any
        // other state of either one gives loading.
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
                        skuAndItemsValue.toSkuData(),
                        skuAndItemsValue.itemsData,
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

        // Given initial data is published directly and no load starts, so reload then has no
        // effect.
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
     * Pairs the picking with a revision number; the picking given at construction is revision 0.
     */
    private class RevisionedPicking(rev: Int, val picking: StockPicking) {
        @JvmField
        val rev: Int
        init {
            this.rev = rev
        }
    }

    fun getStockPickingItemsData(): StateFlow<UiState<StockPickingItemsData>> {
        return this._stockPickingItemsData
    }

    /**
     * Returns null until the warehouse has loaded successfully.
     */
    fun getSettings(): WHTransferSettings? {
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
     * With the 300 ms delay, a Loading followed by NotLoading 100 ms later emits only NotLoading,
     * so short loads never show. Repeated equal states are dropped.
     */
    fun getLoadingState(): Flow<LoadingState> {
        // Errors are passed on at once, other states are debounced
        return this._loadingState
            .debounce { state -> if (state is LoadingState.Error) 0L else 300L }
            .distinctUntilChanged()
    }

    fun getStockPickingEvent(): Flow<StockPickingEvent> {
        return this._stockPickingEvent
    }

    fun getWarehouse(): StateFlow<UiState<Warehouse>> {
        return this._warehouse
    }

    /**
     * Each access builds a new mapped flow, which first emits the current picking.
     */
    val picking: Flow<StockPicking>
        get() = this._picking.map { it.picking }

    val pickingValue: StockPicking
        get() = this._picking.value.picking

    val initialResponsibleUser: StateFlow<ErpIdPair?>
        get() = this._initialResponsibleUser

    fun getTransferFragmentPickingNoteWasClosed(): Boolean {
        return this._transferFragmentPickingNoteWasClosed.get()
    }

    fun getProductInfoLayoutWasClosed(): Boolean {
        return this._productInfoLayoutWasClosed.get()
    }

    /**
     * Null and blank notes never emit, so nothing arrives until a non-blank note exists. An
     * unchanged note is not re-sent, but a change of the closed flag re-emits the latest note.
     */
    val pickingNoteUiData: Flow<PickingNoteUiData>
        get() {
            val p = this.picking.mapNotNull { it.pickingNote }
            return p.distinctUntilChanged()
                .mapNotNull { note -> note.takeIf { it.isNotBlank() } }
                .combine(this._pickingNoteWasClosed) { note, wasClosed ->
                    PickingNoteUiData(note, wasClosed)
                }
        }

    fun getValidatePending(): Boolean {
        return this._validatePending.get()
    }

    fun getLineWasApplied(): Boolean {
        return this._lineWasApplied.get()
    }

    /**
     * Counts the operations still to pick, or returns 0 while items are not loaded. For a pack
     * operation with quantity 2, one with quantity 0 and no package level, and an undone package
     * level, the result is 2.
     */
    fun getTodoQty(): Int {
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
            // A pack operation with quantity 0 still counts if its package level is not done.
            if ((po != null && po.productQTY > 0f)
                || (packageLevel != null && !packageLevel.isDone)
            ) {
                todoQty++
            }
        }

        return todoQty
    }

    /**
     * Returns 0 while items are not loaded.
     */
    fun getDoneQty(): Int {
        val data: StockPickingItemsData? =
            getOrNull(
                this._stockPickingItemsData.value
            )
        return data?.stockPickingListItems?.completeOperations?.size ?: 0
    }

    /**
     * Product ids come from both the operations to pick and the complete ones. Each id appears
     * once, in first-seen order.
     */
    fun getQualityCheckProductIds(): List<ErpId> {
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
                // A pack operation without an id gives no product, even if its product is set.
                val productId = if (qPO != null && qPO.id != null) qPO.product?.key else null
                if (productId != null && !ids.contains(productId)) {
                    ids.add(productId)
                }
            }
            return ids
        }
    }

    /**
     * This is null whenever getSettings is null, that is, before the warehouse has loaded.
     */
    val defaultBatchMenu: String?
        get() {
            val s = this.getSettings()
            if (s != null) {
                return s.defaultBatchMenu
            } else {
                return null
            }
        }

    fun resetFinishedOperationIndex() {
        this.finishedOperationIndex.set(-1)
    }
}
