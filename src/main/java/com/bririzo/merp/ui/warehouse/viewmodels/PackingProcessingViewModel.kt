package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.domain.AssignUserUseCase
import com.bririzo.merp.ui.warehouse.domain.GetDeliveryCarrierUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPackageLevelsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.domain.RenamePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationPackingUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockQuantPackageUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.util.SettingsProvider
import com.bririzo.merp.ui.warehouse.util.SettingsProviderImpl
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
    stockPicking: StockPicking,
    private val packingRepository: PackingRepository,
    private val getStockPickingsUseCase: GetStockPickingsUseCase,
    internal val getPackOperationsUseCase: GetPackOperationsUseCase,
    private val assignUserUseCase: AssignUserUseCase,
    private val getStockPackageLevelsUseCase: GetStockPackageLevelsUseCase,
    private val renamePackageUseCase: RenamePackageUseCase,
    private val updatePackOperationPackingUseCase: UpdatePackOperationPackingUseCase,
    private val getDeliveryCarrierUseCase: GetDeliveryCarrierUseCase,
    private val updateStockQuantPackageUseCase: UpdateStockQuantPackageUseCase,
    private val settingsProvider: SettingsProvider = SettingsProviderImpl(),
    skipInit: Boolean = false,
) : ViewModel() {

    var stockPicking: StockPicking = stockPicking
    var noteLayoutWasClosed = false
    private var packaging: ProductPackaging? = null
    internal lateinit var stockPackageLevels: List<StockPackageLevel>
    var packingItems: List<PackingLineRecyclerAdapter.PackingItem> = mutableListOf()
    internal var newNameForPackage = ""

    private var packingLineItems: List<PackingLineItem> = mutableListOf()
    private val isPackInProgress = AtomicBoolean(false)
    private var additionalBarcodes: List<ProductBarcodeMulti> = emptyList()
    private val _activeRequestCount = AtomicInteger(0)
    /**
     * Negative values are stored as 0, so an extra decrement cannot push the counter below zero.
     */
    var activeRequestCount: Int
        get() = _activeRequestCount.get()
        set(value) = _activeRequestCount.set(value.coerceAtLeast(0))
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    val loadingState: StateFlow<LoadingState> = _loadingState
    private val _listVisibilityState = MutableStateFlow(false)
    val listVisibilityState: StateFlow<Boolean> = _listVisibilityState

    private fun getPackingLineCards() = packingLineItems.filterIsInstance<PackingLineItem.PackingLineCard>()

    private val _packingProcessingScreenAction = MutableSharedFlow<PackingProcessingScreenAction>()
    val packingProcessingScreenAction: Flow<PackingProcessingScreenAction> = _packingProcessingScreenAction


    /**
     * Read from preferences on every access, so a changed setting applies without recreating the
     * view model.
     */
    private val isIncrementByScanningLot: Boolean
        get() = ErpPreference.isIncrementByScanningLot(ErpService.getInstance().application)

    private fun checkConfirmSourcePackages() {
        if (isConfirmSourcePackage()) {
            // Several lines can share one source package; distinctBy on key lists each package
            // once in the dialog.
            val packages = packingLineItems
                .map { (it as? PackingLineItem.PackingLineCard)?.packOperation?.sourcePackage }
                .mapNotNull { it }.distinctBy { it.key }
            // The dialog is emitted only when at least one line has a source package.
            if (packages.isNotEmpty()) {
                viewModelScope.launch {
                    _packingProcessingScreenAction.emit(
                        PackingProcessingScreenAction.ShowConfirmPackagesDialog(packages)
                    )
                }
            }
        }
    }

    init {
        // With skipInit set, construction makes no requests and shows no dialog; the caller must
        // apply the picking itself.
        if (!skipInit) {
            // The source package check runs as the finish action, after the picking state has been
            // applied.
            applyStockPicking(stockPicking) { checkConfirmSourcePackages() }
        }
    }

    private val application: Application = ErpService.getInstance().application

    fun applyStockPicking(
        record: ErpRecord,
        checkAssign: Boolean = true,
        onError: Runnable? = null,
        finishAction: Runnable? = null,
    ) {
        val stockPicking = StockPicking(record)
        // The new picking replaces the current one before any branch, so the error toast below
        // shows the new picking's name and state.
        this.stockPicking = stockPicking
        if (StockPicking.isReady(stockPicking) || stockPicking.isDone || stockPicking.isWaiting) {
            viewModelScope.launch {
                applyStockPickingState(
                    checkAssign,
                    this@PackingProcessingViewModel,
                    stockPicking,
                    onError,
                    finishAction
                )
            }
        } else if (stockPicking.state === StockPickingState.WAITING) {
            if (checkAssign) { assignUserIfNeed(stockPicking, null) }
            loadPickingsByGroupId()
        } else {
            showToast(
                R.string.search_picking_state,
                listOf(
                    this.stockPicking.name,
                    this.stockPicking.state.resource.toString()
                )
            )
            onError?.run()
        }
        // Emitted on every path, including the error branch, so the menu always reflects the
        // latest picking.
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.InvalidateMenu)
        }
    }

    fun applyProductPackage(productPackaging: ProductPackaging) {
        // Scans of a packaging on a done picking are ignored and the packaging is not stored.
        if (stockPicking.state === StockPickingState.DONE) {
            return
        }
        // Stored before the search or package creation. It is cleared again if the carrier refuses
        // the package type.
        this.packaging = productPackaging
        if (productPackaging.product != null) {
            if (isGroupLines) {
                searchProductInOperationOdoo17(
                    productPackaging.product.key,
                    null,
                    productPackaging.quantityByPackage,
                    false
                )
            } else {
                searchProductInOperation(
                    productPackaging.product.key,
                    null,
                    productPackaging.quantityByPackage
                )
            }
        } else {
            isPackageTypeRelatedToCarrier { isContains: Boolean ->
                if (isContains) {
                    createPackage(true)
                } else {
                    // refuse package if not included in list
                    packaging = null
                    showToast(R.string.error_package_type_message, listOf(stockPicking.carrier.value))
                }
            }
        }
    }

    fun applyProduct(record: ErpRecord, weight: Float?, qty: Float?): Boolean {
        return if (isGroupLines) {
            searchProductInOperationOdoo17(record.id, weight, qty)
        } else {
            searchProductInOperation(record.id, weight, qty)
        }
    }

    fun applyLot(record: ErpRecord, weight: Float?, qty: Float?): Boolean {
        return if (isGroupLines) {
            searchLotInOperationOdoo17(record, weight, qty, false)
        } else {
            searchLotInOperation(record, weight, qty)
        }
    }

    private fun searchLotInOperation(lot: ErpRecord, weight: Float?, qty: Float?): Boolean {
        val stockProductionLot = StockProductionLot(lot)
        val incrementFun = { position: Int, operation: PackOperation ->
            if (((if (ErpService.getInstance().isV17 && !operation.isPicked) 0.0f else operation.doneQTY)
                        < operation.productQTY
                        ) || (isMoveMore && !operation.isSerialTracking)
            ) {
                incrementQty(operation, position, weight, qty)
                true
            } else {
                showToast(R.string.cannot_ship_more_items)
                playWrongSound()
                false
            }
        }
        // Headers are counted as well, so position matches the index in packingItems.
        var position = 0
        for (packingItem in packingItems) {
            if (packingItem.isHeader) {
                position++
                continue
            }
            val packOperation = packingItem.packOperation
            if (packOperation?.lot != null) {
                // The first line with this lot wins; later lines with the same lot are never
                // checked.
                if (ValueHelper.eq(packOperation.lot, stockProductionLot.id)) {
                    return incrementFun(position, packOperation)
                }
            }
            position++
        }
        // Reached only when no line in packingItems carries the scanned lot.
        showToast(R.string.product_not_part_order)
        playWrongSound()
        return false
    }

    fun assignUserIfNeed(picking: StockPicking, assigned: Runnable?) {
        // Shorthand for the four-argument overload, with the last two arguments passed as null.
        assignUserIfNeed(picking, assigned, null, null)
    }

}
