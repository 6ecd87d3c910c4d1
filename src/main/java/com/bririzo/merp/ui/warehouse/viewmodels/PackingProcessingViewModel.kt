/*
 * Runs the packing screen for one stock picking. It loads the picking with its lines, moves,
 * products and stock quantities, turns scans of products, lots and packagings into quantity
 * increments, moves lines into and out of packages, and steers validation. UI effects are
 * requested by emitting actions on packingProcessingScreenAction, and the screen reads
 * loadingState and listVisibilityState. Loading runs as a chain of coroutines: loadStockMoves,
 * then loadProducts, which starts loadQuants and setAdapter. prepareOperations rebuilds
 * packingItems and setAdapter rebuilds packingLineItems, the two lists most other methods read.
 * Most remote calls raise activeRequestCount while they run, and createPackage will not start
 * while that count is above zero or while the isPackInProgress gate is held.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.scan.ApplicationIdentifier
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.Label.StringLabel
import com.bririzo.merp.ui.warehouse.Label.StringResLabel
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem.PackingLineCard
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem.PackingLineTitle
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter.PackingItem
import com.bririzo.merp.ui.warehouse.adapters.lineToIncrement
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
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
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.util.PackageManagementSettings
import com.bririzo.merp.ui.warehouse.util.SettingsProvider
import com.bririzo.merp.ui.warehouse.util.SettingsProviderImpl
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.PackingGroupData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getErpRecordOdoo17
import com.bririzo.merp.util.splitOperation
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.launch

/**
 * The stockPicking argument is only the starting picking, which the loading path replaces. With
 * skipInit true the init block loads nothing, so the owner must call applyStockPicking itself.
 * settingsProvider supplies the package management settings that the is* helpers read on every
 * call.
 */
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

    /**
     * Replaced each time applyStockPicking parses a fresh record. Most methods read it at call
     * time, but putInPack and renamePackage copy it first, so a reload that finishes mid-request
     * does not change the picking they send.
     */
    var stockPicking: StockPicking = stockPicking
    var noteLayoutWasClosed = false
    /**
     * Set by applyProductPackage and cleared when the carrier rejects the package type.
     * isPackageTypeRelatedToCarrier reads it with !!, so it must be set before that check starts,
     * and putInPack copies it into the put-in-pack data.
     */
    private var packaging: ProductPackaging? = null
    /**
     * Assigned outside the methods shown here. prepareOperations and unpackPackage read it, and as
     * a lateinit property it throws if either runs before the first assignment.
     */
    internal lateinit var stockPackageLevels: List<StockPackageLevel>
    /**
     * A flat list of header items and operation items built by prepareOperations. The position
     * arguments of searchLotInOperation, searchProductInOperation and incrementQty are indexes
     * into this list, headers included.
     */
    var packingItems: List<PackingLineRecyclerAdapter.PackingItem> = mutableListOf()
    /**
     * Filled by createNewPackage when the user typed a name. loadQuants calls renamePackage
     * whenever this is not empty.
     */
    internal var newNameForPackage = ""

    /**
     * The adapter rows last built by setAdapter or handed back by updatePackingLineOrder. The
     * updatePending flags on its cards feed isUpdatePending and saveChanges, and the scan helpers
     * for grouped lines search its cards.
     */
    private var packingLineItems: MutableList<PackingLineItem> = mutableListOf()
    /**
     * Gate for the packing flow. createPackage takes it with compareAndSet, so a second tap while
     * a pack is running returns silently. releasePackGate is the only place that frees it, so
     * every ending of the flow has to reach that method.
     */
    private val isPackInProgress = AtomicBoolean(false)
    /**
     * Extra barcodes loaded by loadAdditionalBarcodes. filterByProductCode uses them to map a
     * scanned code to a product id.
     */
    private var additionalBarcodes: List<ProductBarcodeMulti> = emptyList()
    /**
     * Counts requests in flight. Callers change it with ++ and -- through the property below,
     * which reads the value and then writes it back. The setter clamps at zero, so a stray
     * decrement from 0 stores 0, not -1.
     */
    private val _activeRequestCount = AtomicInteger(0)
    var activeRequestCount: Int
        get() = _activeRequestCount.get()
        set(value) = _activeRequestCount.set(value.coerceAtLeast(0))
    /**
     * Loading state shared with the screen. collectUiState calls, loadPackOperations,
     * showPackProgress and releasePackGate all write to it.
     */
    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    val loadingState: StateFlow<LoadingState> = _loadingState
    /**
     * Whether the line list is shown. Written only through setListVisibility, which the
     * listVisibility property setter also calls.
     */
    private val _listVisibilityState = MutableStateFlow(false)
    val listVisibilityState: StateFlow<Boolean> = _listVisibilityState

    /**
     * Drops the title rows, so the scan helpers for grouped lines see only operation cards.
     */
    private fun getPackingLineCards() = packingLineItems.filterIsInstance<PackingLineItem.PackingLineCard>()

    /**
     * A MutableSharedFlow created with no replay and no buffer. An emit waits until the current
     * collectors take the action, and any action emitted while nothing collects is dropped. For
     * this reason every emission here runs inside viewModelScope.launch instead of blocking the
     * caller.
     */
    internal val _packingProcessingScreenAction = MutableSharedFlow<PackingProcessingScreenAction>()

    val packingProcessingScreenAction: Flow<PackingProcessingScreenAction> = _packingProcessingScreenAction


    /**
     * Read from preferences on each access, so a changed setting takes effect on the next scan.
     * When true, product scans do not increment, and lot scans do the counting instead.
     */
    private val isIncrementByScanningLot: Boolean
        get() = ErpPreference.isIncrementByScanningLot(ErpService.getInstance().application)

    /**
     * Only runs when the confirm-source-package setting is on. It collects the source package of
     * every card, removes duplicates by key and asks the screen to confirm them. With no source
     * packages, no dialog is shown.
     */
    private fun checkConfirmSourcePackages() {
        if (isConfirmSourcePackage()) {
            val packages = packingLineItems
                .map { (it as? PackingLineItem.PackingLineCard)?.packOperation?.sourcePackage }
                .mapNotNull { it }.distinctBy { it.key }
            if (packages.isNotEmpty()) {
                viewModelScope.launch {
                    _packingProcessingScreenAction.emit(
                        PackingProcessingScreenAction.ShowConfirmPackagesDialog(packages)
                    )
                }
            }
        }
    }

    /**
     * The first load passes checkConfirmSourcePackages as the error callback of applyStockPicking,
     * so the confirm dialog is only requested on that path.
     */
    init {
        if (!skipInit) {
            applyStockPicking(stockPicking) { checkConfirmSourcePackages() }
        }
    }

    /**
     * Taken from the ErpService singleton when the view model is built. Only
     * isProhibitReassigningTransfers reads it.
     */
    private val application: Application = ErpService.getInstance().application

    /**
     * Parses the record into a StockPicking and stores it before it dispatches on the state.
     * Ready, done and waiting pickings go to the coroutine overload with the same callbacks. A
     * WAITING state may first assign the user, then loads the sibling pickings of the same
     * procurement group. Any other state shows a toast with the picking name and its state and
     * runs onError. Every branch ends by emitting InvalidateMenu, so the options menu is rebuilt
     * after each apply.
     */
    fun applyStockPicking(
        record: ErpRecord,
        checkAssign: Boolean = true,
        onError: Runnable? = null,
        finishAction: Runnable? = null,
    ) {
        val stockPicking = StockPicking(record)
        this.stockPicking = stockPicking
        if (StockPicking.isReady(stockPicking) || stockPicking.isDone || stockPicking.isWaiting) {
            viewModelScope.launch {
                applyStockPicking(
                    checkAssign,
                    stockPicking,
                    onError,
                    finishAction
                )
            }
        } else if (stockPicking.state === StockPickingState.WAITING) {
            if (checkAssign) { assignUserIfNeed(stockPicking, null) }
            loadPickingsByGroupId()
        } else {
            // The toast takes two arguments: the picking name and the string form of the state's
            // resource value.
            showToast(
                R.string.search_picking_state,
                listOf(
                    this.stockPicking.name,
                    this.stockPicking.state.resource.toString()
                )
            )
            onError?.run()
        }
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.InvalidateMenu)
        }
    }

    /**
     * Scanning a packaging is ignored on a done picking. A packaging tied to a product counts as
     * scanning that product, and its quantityByPackage is used as the quantity. In grouped mode
     * the expected sound is turned off for that increment. A packaging without a product is
     * treated as a package type and must pass the carrier check before a package is created.
     */
    fun applyProductPackage(productPackaging: ProductPackaging) {
        if (stockPicking.state === StockPickingState.DONE) {
            return
        }
        this.packaging = productPackaging
        if (productPackaging.product != null) {
            if (isGroupLines()) {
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
            isPackageTypeRelatedToCarrier(PackingProcessingViewModelBooleanConsumer(this))
        }
    }

    /**
     * Receives the outcome of the carrier check. When the type is allowed, a package is created
     * and the name dialog is skipped. Otherwise the remembered packaging is dropped and the
     * carrier name goes into the error toast.
     */
    internal fun onBooleanResult(isContains: Boolean) {
        if (isContains) {
            createPackage(true)
        } else {
            // refuse package if not included in list
            packaging = null
            showToast(R.string.error_package_type_message, listOf(stockPicking.carrier.value))
        }
    }

    /**
     * Sends a product scan to the grouped-lines search or the per-line search, depending on the
     * group-lines setting. It returns whether the scan matched a line that was taken.
     */
    fun applyProduct(record: ErpRecord, weight: Float?, qty: Float?): Boolean {
        return if (isGroupLines()) {
            searchProductInOperationOdoo17(record.id, weight, qty)
        } else {
            searchProductInOperation(record.id, weight, qty)
        }
    }

    /**
     * Same routing as applyProduct, but for a lot scan. The grouped search is called without the
     * expected sound.
     */
    fun applyLot(record: ErpRecord, weight: Float?, qty: Float?): Boolean {
        return if (isGroupLines()) {
            searchLotInOperationOdoo17(record, weight, qty, false)
        } else {
            searchLotInOperation(record, weight, qty)
        }
    }

    /**
     * Finds the first non-header item whose operation has exactly the scanned lot, and increments
     * it through incrementFun. Example: with productQTY 5 and done 5, the scan is refused unless
     * the overflow setting is on and the line is not serial-tracked. On the server check that
     * isV17 reports, an unpicked line counts as 0 done, so it still takes scans. A lot that
     * matches no line gives the not-part-of-order toast and the error sound.
     */
    private fun searchLotInOperation(lot: ErpRecord, weight: Float?, qty: Float?): Boolean {
        val stockProductionLot = StockProductionLot(lot)
        val incrementFun = { position: Int, operation: PackOperation ->
            if (((if (ErpService.getInstance().isV17 && !operation.isPicked) 0.0f else operation.doneQTY)
                        < operation.productQTY
                        ) || (isMoveMore() && !operation.isSerialTracking)
            ) {
                incrementQty(operation, position, weight, qty)
                true
            } else {
                showToast(R.string.cannot_ship_more_items)
                playWrongSound()
                false
            }
        }
        // Headers also advance the counter, so position stays equal to the item's index in
        // packingItems, which incrementQty uses for the swap and for IncrementAction.
        var position = 0
        for (packingItem in packingItems) {
            if (packingItem.isHeader) {
                position++
                continue
            }
            val packOperation = packingItem.packOperation
            if (packOperation?.lot != null) {
                if (ValueHelper.eq(packOperation.lot, stockProductionLot.id)) {
                    return incrementFun(position, packOperation)
                }
            }
            position++
        }
        showToast(R.string.product_not_part_order)
        playWrongSound()
        return false
    }

    /**
     * Short form with no decline or error callbacks. Only the success runnable is passed on.
     */
    fun assignUserIfNeed(picking: StockPicking, assigned: Runnable?) {
        assignUserIfNeed(picking, assigned, null, null)
    }

    /**
     * The assignment check only runs when the server reports isV13; otherwise assigned runs at
     * once. The check asks for the picking's current user. With none, it assigns the session user.
     * With a different user, it asks through a dialog whether to reassign. With the same user, it
     * just runs assigned. The lookup runs in a coroutine, so assigned always runs after this
     * method has returned, except on the early non-V13 path.
     */
    fun assignUserIfNeed(picking: StockPicking, assigned: Runnable?, onDeclined: Runnable?, onError: Runnable?) {
        if (!ErpService.getInstance().isV13) {
            assigned?.run()
            return
        }

        val callbacks = AssignUserCallbacks(assigned, onDeclined, onError)
        viewModelScope.launch {
            ++activeRequestCount
            try {
                val userId = getOrNull(packingRepository.getPickingUser(picking.id))
                if (userId == null) {
                    assignUser(picking.id, ErpId.erpIdWithData(ErpService.getInstance().session.userId), callbacks)
                } else if (!ValueHelper.eq(userId, ErpId.erpIdWithData(ErpService.getInstance().session.userId))) {
                    showAssignUserDialog(userId, picking.id, ErpId.erpIdWithData(ErpService.getInstance().session.userId), callbacks)
                } else {
                    assigned?.run()
                }
            } finally {
                --activeRequestCount
            }
        }
    }

    /**
     * Runs the assign use case and hands each emission to AssignUserFlowCollector, together with
     * the caller's callbacks. It suspends until the flow completes, which keeps the caller's
     * activeRequestCount raised for that time.
     */
    internal suspend fun assignUser(pickingId: ErpId, userId: ErpId, callbacks: AssignUserCallbacks) {
        assignUserUseCase.invoke(pickingId, userId).collect(AssignUserFlowCollector(this, callbacks))
    }

    /**
     * Without a carrier, any package type is accepted at once. With a carrier, the delivery
     * carrier use case is asked whether the current packaging fits it. The counter is released as
     * soon as the first answer arrives, before the consumer runs. Example: the count goes from 0
     * to 1 for the request and back to 0 before accept(true), so createPackage, which refuses
     * while the count is above zero, can go ahead. The finally block decrements only when no
     * answer came.
     */
    private fun isPackageTypeRelatedToCarrier(isContains: Consumer<Boolean>) {
        val carrier: ErpIdPair? = stockPicking.carrier
        if (carrier != null) {
            viewModelScope.launch {
                ++activeRequestCount
                var released = false
                try {
                    collectUiState(
                        flow = getDeliveryCarrierUseCase.invoke(packaging!!, carrier.key),
                        loadingState = _loadingState,
                        collector = { contains ->
                            if (!released) {
                                released = true
                                --activeRequestCount
                            }
                            isContains.accept(contains)
                        }
                    )
                } finally {
                    if (!released) --activeRequestCount
                }
            }
        } else {
            isContains.accept(true)
        }
    }

    /**
     * Entry point that opens the reassign dialog directly, with only a success callback.
     */
    fun showAssignUserDialogForTest(responsible: ErpIdPair, pickingId: ErpId, userId: ErpId, assigned: Runnable?) {
        viewModelScope.launch {
            val callbacks = AssignUserCallbacks(assigned)
            showAssignUserDialog(responsible, pickingId, userId, callbacks)
        }
    }

    /**
     * When reassigning is prohibited, the dialog is a warning naming the current user, with a
     * single Close button, and its result always counts as declined. Otherwise a yes/no dialog is
     * shown. Yes logs the confirm event and assigns the session user in a new coroutine; any other
     * result runs onDeclined. In both cases the action is emitted only after it has been built, so
     * the prohibit setting is read once per dialog.
     */
    private suspend fun showAssignUserDialog(
        responsible: ErpIdPair,
        pickingId: ErpId,
        userId: ErpId,
        callbacks: AssignUserCallbacks
    ) {
        val action: PackingProcessingScreenAction = if (isProhibitReassigningTransfers()) {
            // show warning
            PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringResLabel(R.string.warning),
                    message = Label.StringFormatResLabel(R.string.assign_user_message, arrayOf(responsible.value)),
                    okLabel = Label.StringResLabel(R.string.close),
                ),
                onResult = { callbacks.onDeclined?.run() },
            )
        } else {
            // show reassign user dialog
            Events.eventPackageManagement("reassign_user_dialog")
            PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringResLabel(R.string.warning),
                    message = Label.StringFormatResLabel(R.string.main_assign_user_message, arrayOf(responsible.value)),
                    okLabel = Label.StringResLabel(R.string.toggle_yes),
                    negativeLabel = Label.StringResLabel(R.string.toggle_no),
                ),
                onResult = { dialogResult ->
                    if (dialogResult == ConfirmDialogResult.OK) {
                        Events.eventPackageManagement("reassign_user_dialog_confirm")
                        viewModelScope.launch {
                            assignUser(pickingId, userId, callbacks)
                        }
                    } else {
                        callbacks.onDeclined?.run()
                    }
                }
            )
        }

        _packingProcessingScreenAction.emit(action)
    }

    /**
     * A line matches when its name, barcode or internal reference equals the code, or when the
     * code is the name of an additional barcode whose product is the line's product. Only the
     * first additional barcode with that name is used.
     */
    private fun filterByProductCode(
        lines: Iterable<PackingLineItem.PackingLineCard>,
        code: String
    ): List<PackingLineItem.PackingLineCard> {
        val productId = additionalBarcodes.firstOrNull { it.name == code }?.product?.key
        return lines.filter { pli ->
            matches(pli.packOperation, code)
                    || productId != null && productId == pli.packOperation.product?.key
        }
    }

    /**
     * Removes the bracketed reference prefix from the product display name before comparing.
     * Example: reference A1 and value "[A1] Chair" give "Chair", so the codes Chair, A1, or the
     * product barcode all match. Without a reference, the full display value is compared.
     */
    private fun matches(pack: PackOperation, code: String): Boolean {
        val productName = pack.productReference?.let { pr ->
            pack.product?.value?.removePrefix("[$pr]")?.trim()
        } ?: pack.product?.value

        return productName == code || pack.productBarcode == code || pack.productReference == code
    }

    /**
     * Empties the adapter rows, so isUpdatePending reports nothing pending until setAdapter or
     * updatePackingLineOrder fills them again.
     */
    fun resetPackingLineItems() {
        packingLineItems.clear()
    }

    /**
     * A quick local match on the loaded cards that needs no server lookup. It only applies when
     * the server reports isV17 and lines are grouped. A match adds 1 to the fitting card and
     * returns true. When scanning by lot is on, a match still returns false and changes nothing,
     * as does every other case.
     */
    fun searchProductInOperationLocal(code: String): Boolean {
        if (ErpService.getInstance().isV17 && isGroupLines()) {
            val filtered = filterByProductCode(getPackingLineCards(), code)
            if (filtered.isNotEmpty()) {
                if (this.isIncrementByScanningLot) {
                    return false
                }
                incrementFittingLine(filtered, 1f)
                return true
            }
        }
        return false
    }

    /**
     * Sibling pickings of the same procurement group, filled by loadPickingsByGroupId.
     */
    private var groupPickings: List<StockPicking> = emptyList()

    /**
     * Matches cards by lot key and adds qty, or weight when qty is null, or else 1. Example: qty
     * null and weight 2.5 add 2.5. The change is only sent to the screen, as IncrementLine, and is
     * not written to the server here.
     */
    private fun searchLotInOperationOdoo17(
        lot: ErpRecord,
        weight: Float?,
        qty: Float?,
        playExpectedSound: Boolean,
    ): Boolean {
        val lines = getPackingLineCards().filter { it.packOperation.lot?.key == lot.id }
        if (lines.isEmpty()) {
            showToast(R.string.product_not_part_order)
            playWrongSound()
            return false
        }
        return incrementFittingLine(lines, qty ?: weight ?: 1f, playExpectedSound)
    }

    /**
     * Grouped-lines product scan. It shows the same not-part-of-order toast as the lot search when
     * no card has the product. When scanning by lot is on, a found product returns true without
     * adding anything, because the quantity is added when the lot is scanned.
     */
    private fun searchProductInOperationOdoo17(
        productId: ErpId,
        weight: Float?,
        qty: Float?,
        playExpectedSound: Boolean = true,
    ): Boolean {
        val lines = getPackingLineCards().filter { it.packOperation.product?.key == productId }
        if (lines.isEmpty()) {
            showToast(R.string.product_not_part_order)
            playWrongSound()
            return false
        }
        // The quantity is increased later, when the lot gets scanned
        if (isIncrementByScanningLot) {
            return true
        }
        return incrementFittingLine(lines, qty ?: weight ?: 1f, playExpectedSound)
    }

    /**
     * The first pass takes the first line of the product that still has room, assigns the user if
     * needed and increments it. A full matching line ends the scan with a refusal when overflow is
     * off; with overflow on, the search moves on to later lines. Example: lines of the same
     * product at 3 of 3 and 1 of 4 give a refusal without overflow, and an increment of the second
     * line with overflow. The second pass only runs with overflow and takes the first matching
     * line even when it is full. With scanning by lot on, the first pass returns false and the
     * second returns true without incrementing.
     */
    private fun searchProductInOperation(id: ErpId, weight: Float?, qty: Float?): Boolean {
        for ((position, item) in packingItems.withIndex()) {
            if (item.isHeader) continue
            val packOperation = item.packOperation
            if (packOperation != null && ValueHelper.eq(packOperation.product, id)) {
                // From Odoo 17 on only picked lines count as done
                val doneQty = if (ErpService.getInstance().isV17AndHigher) {
                    if (packOperation.isPicked) packOperation.doneQTY else 0f
                } else {
                    packOperation.doneQTY
                }
                if (doneQty < packOperation.productQTY) {
                    if (!isIncrementByScanningLot) {
                        assignUserIfNeed(stockPicking) { incrementQty(packOperation, position, weight, qty) }
                        return true
                    }
                    return false
                }
                if (!isMoveMore()) {
                    showToast(R.string.cannot_ship_more_items)
                    playWrongSound()
                    return false
                }
            }
        }
        if (isMoveMore()) {
            for ((position, item) in packingItems.withIndex()) {
                if (item.isHeader) continue
                if (ValueHelper.eq(item.packOperation?.product, id)) {
                    if (!isIncrementByScanningLot) {
                        assignUserIfNeed(stockPicking) {
                            incrementQty(item.packOperation!!, position, weight, qty)
                        }
                    }
                    return true
                }
            }
        }
        showToast(R.string.product_not_part_order)
        playWrongSound()
        return false
    }

    /**
     * lineToIncrement picks the card to raise, given the quantity and the overflow setting, and
     * null means no card can take it. The chosen card is copied with its scanned quantity raised
     * by qty and emitted for the screen to apply. Because of this, grouped changes stay local
     * until saveChanges writes them.
     */
    private fun incrementFittingLine(
        lines: List<PackingLineItem.PackingLineCard>,
        qty: Float,
        playExpectedSound: Boolean = true,
    ): Boolean {
        val line = lines.lineToIncrement(qty, isMoveMore())
        if (line == null) {
            showToast(R.string.cannot_ship_more_items)
            playWrongSound()
            return false
        }
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(
                PackingProcessingScreenAction.IncrementLine(
                    line.copy(scannedDoneQty = line.incrementedBy(qty)),
                    playExpectedSound,
                )
            )
        }
        return true
    }

    /**
     * Refuses when the line is full and overflow is off. From server version 17 on, it writes the
     * line through getErpRecordOdoo17 with a fixed 1 and reloads the picking, whatever the weight
     * or quantity. Before that, it adds weight, else quantity, else 1, to doneQTY, rounded half-up
     * to three decimals. Example: 2 plus weight 0.4567 stores 2.457. It then sends only that
     * line's new quantity. TryValidateAction is emitted in every case, refusals included.
     */
    private fun incrementQty(packOperation: PackOperation, position: Int, weight: Float?, quantity: Float?) {
        if (!(packOperation.doneQty < packOperation.productQTY) && !isMoveMore()) {
            showToast(R.string.cannot_ship_more_items)
            playWrongSound()
        } else {
            if (ErpService.getInstance().isV17AndHigher) {
                updateStockPicking(getErpRecordOdoo17(packOperation, 1f)) { reloadPicking() }
            } else {
                val newDoneQty = BigDecimal.valueOf(
                    packOperation.doneQTY.toDouble() + (weight ?: quantity ?: 1f).toDouble()
                ).setScale(3, RoundingMode.HALF_UP).toDouble()
                packOperation.set(PackOperation.getFieldDoneQty(), newDoneQty)
                updatePackOperationQty(packOperation.id, newDoneQty.toFloat())
            }
            // Move the incremented line to the top, below the header
            if (packingItems.size > 2 && position >= 0 && position < packingItems.size && position != 1) {
                Collections.swap(packingItems, position, 1)
            }
            viewModelScope.launch {
                _packingProcessingScreenAction.emit(PackingProcessingScreenAction.IncrementAction(position))
            }
        }
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.TryValidateAction)
        }
    }

    /**
     * Loads every picking whose group_id equals this picking's procurement group. With no
     * procurement group, the domain is built with a null key. The results only replace
     * groupPickings.
     */
    private fun loadPickingsByGroupId() {
        val procurementGroupId = stockPicking.procurements
        val domain = OEDomain.eq("group_id", procurementGroupId?.key)
        viewModelScope.launch {
            activeRequestCount++
            try {
                getStockPickingsUseCase(arrayOf(domain))
                    .collectUiState(_loadingState) { pickings -> groupPickings = pickings }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * From server version 12 on, the package levels load first, and their result state is
     * flattened into the line request by flatMapConcat, so the lines are fetched only after the
     * levels. Older servers fetch the lines directly. LoadPackOperationsCollector receives the
     * outcome along with the caller's consumer and onError. The loading state is set to Loading
     * before either request starts.
     */
    internal fun loadPackOperations(
        stockPickingId: ErpId,
        onError: Runnable?,
        packOperations: Consumer<List<PackOperation>>
    ) {
        viewModelScope.launch {
            activeRequestCount++
            try {
                _loadingState.emit(LoadingState.Loading())
                (if (ErpService.getInstance().isV12AndHigher) getStockPackageLevelsUseCase.invoke(stockPickingId).flatMapConcat { state ->
                    loadPackOperationsFlow(state, stockPickingId)
                }
                else getPackOperationsUseCase.invoke(stockPickingId)).collect(
                    LoadPackOperationsCollector(this@PackingProcessingViewModel, packOperations, onError)
                )
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Loads the moves listed on the current picking. With no moves, the lines go straight to
     * setAdapter and finishAction runs. Otherwise, each line takes its demand and partner from its
     * move, and the products of those moves are loaded next. The products request runs in its own
     * counted coroutine, and this one ends once it has been started. A failed request runs onError
     * only.
     */
    internal fun loadStockMoves(
        packOperations: List<PackOperation>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        viewModelScope.launch {
            activeRequestCount++
            try {
                val moveIds = stockPicking.moveLinesIds
                val response = packingRepository.getStockMoves(moveIds)
                if (response is Try.Success) {
                    val moves = response.value
                    if (ValueHelper.isEmpty(moves)) {
                        setAdapter(packOperations)
                        finishAction?.run()
                    } else {
                        matchOperationsWithMoves(packOperations, moves)
                        val productIds = moves.map { m: StockMove -> m.product.key }
                        loadProducts(productIds.toCollection(ArrayList()), packOperations, onError, finishAction)
                    }
                }
                if (response is Try.Error) {
                    onError?.run()
                }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Lines that share product, lot, source and destination locations, owner, source and result
     * packages and move become one group. The LinkedHashMap keeps the groups in the order of their
     * first line. The first line of each group is changed in place to stand for the group.
     * Example: lines of 2, 3 and 5 with the same key give one line whose qtyOfTheGroup is 10, with
     * all three kept as its sub-lines.
     */
    private fun groupPackOperations(packOperations: List<PackOperation>): List<PackOperation> {
        val packOpMap: MutableMap<PackingGroupData, MutableList<PackOperation>> = LinkedHashMap()

        for (op in packOperations) {
            val groupKey = PackingGroupData(
                productId = op.product?.key,
                lot = op.lot?.key,
                location = op.location?.key,
                dest = op.destination?.key,
                owner = op.owner?.key,
                sourcePackage = op.sourcePackage?.key,
                destinationPackage = op.destinationPackage?.key,
                moveId = op.moveId?.key
            )

            if (!packOpMap.containsKey(groupKey)) {
                packOpMap[groupKey] = mutableListOf()
            }
            packOpMap[groupKey]?.add(op)
        }

        val groupedOperations = mutableListOf<PackOperation>()
        packOpMap.values.forEach { ops ->
            val totalQty = ops.map { it.productQTY }.sum()
            val mainPack = ops.first()
            mainPack.qtyOfTheGroup = totalQty
            mainPack.setPackOperationOdoo11(ops)
            mainPack.isGroup = true
            groupedOperations.add(mainPack)
        }


        return groupedOperations
    }

    /**
     * For each line, takes the first move that ValueHelper.eq matches with its moveId, copies that
     * move's product UoM quantity as the initial demand and its partner as the contact, then stops
     * scanning moves for that line. A null list on either side does nothing.
     */
    private fun matchOperationsWithMoves(
        operations: List<PackOperation>?,
        moves: List<StockMove>?
    ) {
        if (operations == null || moves == null) return

        for (move in operations) {
            val moveId = move.moveId
            for (m in moves) {
                if (ValueHelper.eq(m, moveId)) {
                    move.initialDemandOfMove = m.productUomQty
                    move.contact = m.partner
                    break
                }
            }
        }
    }

    /**
     * Copies on-hand quantity, barcode and internal reference from the first loaded product that
     * matches each line. These fields are what matches() and applyAvailableQty use later.
     */
    private fun matchOperationsWithProduct(
        products: List<ProductVariant>?,
        operations: List<PackOperation>?
    ) {
        if (operations == null || products == null) return

        for (operation in operations) {
            for (product in products) {
                if (ValueHelper.eq(product, operation.product)) {
                    operation.qtyProductOnHand = product.qtyAvailable
                    operation.productBarcode = product.barcode
                    operation.productReference = product.internalReference
                    break
                }
            }
        }
    }

    /**
     * Asks before validating a picking from the group. When every line is processed, the dialog
     * offers Validate transfer and Cancel. Otherwise it shows the not-complete message with no OK
     * label. Whatever the user picks is passed to confirmCheckOperation in a coroutine.
     */
    internal fun checkOperation(packOperations: List<PackOperation>, stockPicking: StockPicking) {
        val allPacksProcessed = packOperations.all { it.isProcessed }
        val messageId = if (allPacksProcessed) {
            R.string.picking_not_validated
        } else {
            R.string.picking_not_complete
        }
        Events.eventPackageManagement("validate_transfer_from_group_dialog")
        viewModelScope.launch {
            val confirmDialogResult = PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringLabel(""),
                    message = Label.StringFormatResLabel(
                        messageId,
                        arrayOf(stockPicking.name)
                    ),
                    okLabel = if (allPacksProcessed) {
                        Label.StringResLabel(R.string.validate_transfer)
                    } else {
                        null
                    },
                    negativeLabel = Label.StringResLabel(R.string.cancel)
                ),
                onResult = { result ->
                    launch {
                        confirmCheckOperation(result)
                    }
                },
            )

            _packingProcessingScreenAction.emit(confirmDialogResult)
        }
    }

    /**
     * Load the full Product records. The basic product details such
     * as product name and barcode is not available on with stock
     * operation.
     *
     *
     * Only once this call is complete wea should update the adapter
     */
    private fun loadProducts(
        productIds: List<ErpId>,
        packOperations: List<PackOperation>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        // On success, the products are matched to the lines. Additional barcodes load in the
        // background when their model has fields configured. loadQuants and setAdapter each start
        // their own coroutine, so the list is built before the quants arrive, and loadQuants then
        // notifies the adapter. On failure, the list is still built from the lines without product
        // details, then onError runs.
        viewModelScope.launch {
            activeRequestCount++
            try {
                val productsTry = packingRepository.getProducts(productIds)
                if (productsTry is Try.Success) {
                    // Match product query with operations
                    val products = productsTry.value
                    matchOperationsWithProduct(products, packOperations)

                    // Additional barcodes are loaded only when their model has fields configured
                    var fields: Array<String>? = FieldsProvider.getInstance().getFields(
                        ProductBarcodeMulti.MODEL
                    )
                    if (fields != null && !fields.isEmpty()) {
                        val barcodeIds: MutableList<ErpId> = ArrayList<ErpId>()
                        for (variant in products) {
                            barcodeIds.addAll(variant.fieldBarcodeIds)
                        }
                        loadAdditionalBarcodes(barcodeIds)
                    }

                    loadQuants(packOperations, products, onError, finishAction)
                    setAdapter(packOperations)
                }
                if (productsTry is Try.Error) {
                    setAdapter(packOperations)
                    if (onError != null) {
                        onError.run()
                    }
                }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * A failed request keeps the previous barcode list, so scans keep matching the earlier
     * barcodes.
     */
    private fun loadAdditionalBarcodes(barcodeIds: List<ErpId>) {
        viewModelScope.launch {
            activeRequestCount++
            try {
                val barcodesTry =
                    packingRepository.getProductAdditionalBarcodes(barcodeIds)
                if (barcodesTry is Try.Success) {
                    additionalBarcodes = barcodesTry.value
                }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Update available quantities for the operations.
     */
    private fun loadQuants(
        operations: List<PackOperation>,
        products: List<ProductVariant>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        // On success, the available quantities are refreshed, the adapter is told through
        // NotifyAdapterAction, a pending package name triggers renamePackage, and finishAction
        // runs. On this loading path, finishAction and onError are only run here, once products
        // have loaded.
        val domain = buildQuantsDomain(products)
        viewModelScope.launch {
            activeRequestCount++
            try {
                val quantsTry =
                    packingRepository.getStockQuants(domain!!)

                if (quantsTry is Try.Success) {
                    applyAvailableQty(operations, products, quantsTry.value)
                    viewModelScope.launch { NotifyAdapterAction(this@PackingProcessingViewModel).run() }
                    if (newNameForPackage.isNotEmpty()) renamePackage()
                    if (finishAction != null) {
                        finishAction.run()
                    }
                }
                if (quantsTry is Try.Error) {
                    if (onError != null) {
                        onError.run()
                    }
                }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Copies the picking before launching. The use case receives it with the current packingItems
     * and the pending name, and its result goes to PackageRenameCollector while collectUiState
     * updates the loading state.
     */
    private fun renamePackage() {
        val picking = stockPicking
        viewModelScope.launch {
            activeRequestCount++
            try {
                renamePackageUseCase.invoke(picking, packingItems, newNameForPackage).collectUiState(_loadingState, PackageRenameCollector(this@PackingProcessingViewModel))
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Combines the location-type domain from DefaultWarehouseConfig with one product_id condition
     * per product, joined through OEDomain.or. Example: products 7 and 9 give the location
     * condition plus (product_id = 7 or product_id = 9).
     */
    private fun buildQuantsDomain(products: List<ProductVariant>): Array<Any?>? {
        val domain = OEDomain.create(DefaultWarehouseConfig.getLocationTypeForSearchQuants())
        val operators = ArrayList<Any?>()
        for (variant in products) {
            operators.add(OEDomain.eq("product_id", variant.id))
        }

        return OEDomain.join(domain, OEDomain.or(operators))
    }

    /**
     * Sets the available quantity of each operation to its on-hand quantity
     * minus the quantity reserved for its product.
     */
    private fun applyAvailableQty(
        operations: List<PackOperation>,
        products: List<ProductVariant>,
        quants: List<StockQuantity>
    ) {
        // Only quants with a positive reserved quantity count. Their sum is taken away from the
        // on-hand quantity of every line of that product. Example: on hand 10 with quants
        // reserving 2, 3 and 0 gives 5 on each of those lines. Because the reserve comes from the
        // quant query, all lines of a product get the same figure.
        for (variant in products) {
            var reservedQtyAtLocation = 0.0

            // Calculate the total reserved quanties for a given product
            // only from the location group
            val groupQuants = quants.filter { stockQuant ->
                ValueHelper.eq(stockQuant.product, variant) && stockQuant.reservedQuantity > 0
            }

            for (stockQuant in groupQuants) {
                reservedQtyAtLocation += stockQuant.reservedQuantity.toDouble()
            }

            // We consider current stock of product at location to find out the
            // actual stock available
            // This can have negative qty
            val filteredOperations = operations.filter { operation ->
                ValueHelper.eq(operation.product, variant)
            }
            for (operation in filteredOperations) {
                operation.setAvailableQty(operation.qtyProductOnHand - reservedQtyAtLocation.toFloat())
            }
        }
    }

    /**
     * Nothing happens when no lines are loaded. The update writes lines into the given package and
     * then reloads. In grouped mode, pending local edits are saved and the picking reloaded first,
     * so the package update is built from the stored quantities. Outside grouped mode, the user
     * assignment check runs first.
     */
    fun addPackage(packageId: ErpId) {
        if (ValueHelper.isEmpty(packingItems)) {
            return
        }

        val updateRunnable = Runnable {
            updateStockMoveLine(packageId) {
                reloadPicking()
            }
        }
        if (isGroupLines()) {
            if (isUpdatePending()) {
                saveChanges(callback = { reloadPicking(finishAction = updateRunnable) })
            } else {
                updateRunnable.run()
            }
        } else {
            assignUserIfNeed(stockPicking, updateRunnable)
        }
    }

    /**
     * Three guards in order. With the confirm-items setting on, packing is refused with a toast
     * while no remaining line is processed and no local edits are pending. Any request in flight
     * only rebuilds the menu. A pack already running returns without a sign. The gate is taken
     * only after the first two checks, so those early returns never leave it held.
     */
    fun createPackage(needToSkipDialog: Boolean) {
	if (isConfirmItemsBeforePacking() && areAllLeftItemsNotProcessed() && !isUpdatePending()) {
	    showToast(R.string.scan_items_before_packing)
	    sendInvalidateMenu()
	    return
	}

	if (activeRequestCount > 0) {
	    sendInvalidateMenu()
	    return
	}

	if (!isPackInProgress.compareAndSet(false, true)) return

	dispatchPackAction(needToSkipDialog)
    }

    /**
     * onPassConstraints is the last step once the lines are ready. With the default-package
     * setting, the lines are written and packed without asking for a name; otherwise the name
     * dialog opens. Grouped and loose lines reach it by different routes. With no items loaded,
     * the gate is simply released.
     */
    private fun dispatchPackAction(needToSkipDialog: Boolean) {
	val onPassConstraints = Runnable {
	    if (isUseDefaultPackage()) {
		updateStockMoveLine(true) { putInPack(needToSkipDialog) }
	    } else {
		showCreatePackageDialog(needToSkipDialog)
	    }
	}

	when {
	    isGroupLines() -> packGroupedLines(onPassConstraints)
	    ValueHelper.isEmpty(packingItems).not() -> packLooseLines(onPassConstraints)
	    else -> releasePackGate()
	}
    }

    /**
     * Pending grouped edits are saved and the picking reloaded before proceeding, with the
     * progress shown meanwhile. A failed save or reload releases the gate, so a later tap can try
     * again.
     */
    private fun packGroupedLines(proceed: Runnable) {
	if (isUpdatePending()) {
	    showPackProgress()
	    saveChanges(
		onError = { releasePackGate() },
		callback = {
		    reloadPicking(onError = Runnable { releasePackGate() }, finishAction = proceed)
		})
	} else {
	    proceed.run()
	}
    }

    /**
     * Example: lines at 2 of 3 and 1 of 1 are all started and one is not complete, so packing goes
     * ahead without the assignment check. A line with 0 done, all lines complete, or no lines at
     * all all lead to the assignment check. A declined or failed check releases the gate.
     */
    private fun packLooseLines(proceed: Runnable) {
	val operations = packingItems
	    .filter { !it.isHeader }
	    .mapNotNull { it.packOperation }

	val allOperationsWithDoneQty = operations.takeIf {
	    it.isNotEmpty() && it.all { operation -> operation.doneQTY != 0f }
	}

	val scannedMoreProducts = allOperationsWithDoneQty?.any { it.doneQTY != it.productQTY }

	// Every line has been started and at least one is not complete: pack without assigning the user
	if (scannedMoreProducts == true) {
	    proceed.run()
	} else {
	    assignUserIfNeed(
		stockPicking, proceed,
		Runnable { releasePackGate() },
		Runnable { releasePackGate() }
	    )
	}
    }

    /**
     * The dialog's result carries the typed name and whether it was scanned as a GS1 barcode.
     * Cancel releases the gate, since no request was started.
     */
    private fun showCreatePackageDialog(needToSkipDialog: Boolean) {
	viewModelScope.launch {
	    _packingProcessingScreenAction.emit(
		PackingProcessingScreenAction.ShowCreatePackageDialog(
		    title = R.string.package_name,
		    onResult = { name, isGS1Barcode ->
			createNewPackage(name, isGS1Barcode, needToSkipDialog)
		    },
		    onCancel = { releasePackGate() }
		)
	    )
	}
    }

    /**
     * A blank name packs with no new name, so no rename follows. For GS1 input, the SSCC element
     * replaces the raw text when it is present; otherwise the text is used as typed. The name is
     * kept in newNameForPackage, which loadQuants reads to call renamePackage. The lines are then
     * written with the put-in-pack flag before putInPack runs.
     */
    private fun createNewPackage(name: String, isGS1Barcode: Boolean, needToSkipDialog: Boolean) {
	@Suppress("NAME_SHADOWING") var name = name

	if (name.isBlank()) {
	    updateStockMoveLine(true) { putInPack(needToSkipDialog) }
	    return
	}

	if (isGS1Barcode) {
	    val elements = ElementStrings.parse(name)
	    if (elements.contains(ApplicationIdentifier.SSCC)) {
		name = elements.getString(ApplicationIdentifier.SSCC)!!
	    }
	}

	newNameForPackage = name

	updateStockMoveLine(true) { putInPack(needToSkipDialog) }
    }

    /**
     * Raises activeRequestCount and keeps it raised, since this coroutine never lowers it.
     * onPutInPackFinish lowers it once the screen reports cancel or error, or once the success
     * path has finished. The picking and packaging are copied at launch. The success view is only
     * asked for when the picking is not already done.
     */
    private fun putInPack(needToSkipDialog: Boolean) {
	viewModelScope.launch {
	    val picking = stockPicking

	    ++activeRequestCount
	    val packaging = packaging

	    _packingProcessingScreenAction.emit(
		PackingProcessingScreenAction.ActionPutInPack(
		    putInPackData = PutInPackData(
			needToSkipDialog = needToSkipDialog,
			picking = picking,
			packaging = packaging,
			showSuccess = picking.state != StockPickingState.DONE
		    ),
		    onSuccess = { onSuccessPutInPack(packaging) },
		    onCancel = { onPutInPackFinish() },
		    onError = { onPutInPackFinish() },
		)
	    )
	}
    }

    /**
     * Ends every put-in-pack outcome. It undoes the increment from putInPack and frees the gate,
     * so it must run exactly once per putInPack.
     */
    internal fun onPutInPackFinish() {
	--activeRequestCount
	releasePackGate()
    }

    /**
     * The package ids are captured before the reload so that the newly created packages can be
     * found afterwards. Example: {4} before and {4, 9} after give {9}. From server version 15 on,
     * with a packaging chosen, each new package gets that packaging as its package_type_id. The
     * flow is collected before onPutInPackFinish, so the gate stays held until the update ends. A
     * failed reload also finishes.
     */
    private fun onSuccessPutInPack(packaging: ProductPackaging?) {
	val packageIds = getPackageIds()

	reloadPicking(
	    checkAssign = true,
	    onError = { onPutInPackFinish() },
	    finishAction = {
			val updatePackageFlow: Flow<Any?> = if (packaging != null && ErpService.getInstance().isV15AndHigher()) {
			    val addedPackageIds = getPackageIds() - packageIds
			    if (addedPackageIds.isNotEmpty()) {
				val record = ErpRecord("package_type_id", packaging.id)
				updateStockQuantPackageUseCase(
				    addedPackageIds.associateWith { record }
				)
			    } else {
				emptyFlow()
			    }
			} else {
			    emptyFlow()
			}

			viewModelScope.launch {
			    updatePackageFlow.collect()
			    onPutInPackFinish()
			}
	    }
	)
    }

    /**
     * Uses the line's result package, or else the package of the item's pack. Items with neither
     * are skipped, and the HashSet removes duplicates.
     */
    private fun getPackageIds(): HashSet<ErpId> =
	packingItems.mapNotNullTo(HashSet()) { it.packOperation?.destinationPackage?.key ?: it.pack?.`package`?.key }

    /**
     * Only acts when auto-validate is on, every line is packed and every line is processed. It
     * then writes the lines and starts validation without a reload, and returns true. In every
     * other case it returns false and changes nothing.
     */
    fun tryValidate(context: Context): Boolean {
	if (isAutoValidate(context) && isAllItemsPacked()
	    && (checkAllIsProcessed() || !isScannedMoreProducts() || isMoveMore())
	) {
	    if (checkAllIsProcessed()) {
		// AUTO validate
		updateStockMoveLine { checkingValidate(false) }
		return true
	    }
	}
	return false
    }

    /**
     * The emission runs in a coroutine, so listVisibility may still read the old value right after
     * this call.
     */
    fun setListVisibility(isVisible: Boolean) {
	viewModelScope.launch { _listVisibilityState.emit(isVisible) }
    }

    var listVisibility: Boolean
	get() = _listVisibilityState.value
	/**
	 * Without this name, the property setter would compile to a JVM method with the same signature
	 * as setListVisibility and clash with it.
	 */
	@JvmName("changeListVisibility")
	set(isVisible) = setListVisibility(isVisible)

    /**
     * Grouping runs before the coroutine, so the list is built from one line per group in grouped
     * mode. isGroupLines is read again inside to choose the builder, which also rebuilds
     * packingItems through prepareOperations. The new rows are stored before they are emitted, so
     * searches and the pending check run on the list the screen receives.
     */
    fun setAdapter(packOperations: List<PackOperation>) {
	var _packOperations = packOperations
	if (isGroupLines()) {
	    _packOperations = groupPackOperations(_packOperations)
	}

	viewModelScope.launch {
	    val items = when {
		isGroupLines() -> preparePackingLineItemsOdoo17(_packOperations)
		else -> preparePackingLineItems(_packOperations)
	    }

	    packingLineItems = items.toMutableList()
	    _packingProcessingScreenAction.emit(PackingProcessingScreenAction.SetAdapter(items))
	}
    }

    /**
     * The arguments become the format arguments of the string resource, in order.
     */
    fun showToast(res: Int, args: List<String> = emptyList()) {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(
                PackingProcessingScreenAction.ShowToast(res, args.toTypedArray())
            )
        }
    }

    /**
     * Only a ready picking can be edited. With manual editing turned off, a toast explains that.
     * Otherwise the user assignment check runs before the number dialog opens. showNumberDialog
     * checks readiness again, because the picking may have been reloaded meanwhile.
     */
    fun checkManualInputPossible(packingItem: PackingLineItem.PackingLineCard) {
        val picking = stockPicking
        if (StockPicking.isReady(picking)) {
            if (!isManualEditing()) {
                showToast(R.string.you_cannot_change_qty_manually)
                return
            }

            assignUserIfNeed(picking!!, Runnable { showNumberDialog(packingItem) })
        }
    }

    /**
     * Only grouped mode takes the screen's list as its own. Reordered or edited cards then keep
     * their updatePending flags for saveChanges, while non-grouped mode keeps its current rows.
     */
    fun updatePackingLineOrder(newList: List<PackingLineItem>) {
        if (isGroupLines()) {
            packingLineItems = newList.toMutableList()
        }
    }

    private fun showNumberDialog(packingItem: PackingLineItem.PackingLineCard) {
        if (StockPicking.isReady(stockPicking)) {
            viewModelScope.launch {
                _packingProcessingScreenAction.emit(
                    PackingProcessingScreenAction.ShowNumberDialog(packingItem)
                )
            }
        }
    }

    /**
     * Each grouped line becomes one card. The packed quantity is the product UoM quantity summed
     * over the picked sub-lines, and the total is the same sum over all sub-lines. Example:
     * sub-lines of 2 picked and 3 not picked give packed 2 and total 5. The card id is the long
     * value of the representative line's id, which must not be null.
     */
    private fun preparePackingLineItemsOdoo17(operations: List<PackOperation>): MutableList<PackingLineItem> {
        val preparedItems = prepareOperations(operations)
        val list: MutableList<PackingLineItem> = mutableListOf<PackingLineItem>()
        for (packingItem in preparedItems) {
            if (packingItem.title != null) {
                list.add(PackingLineTitle(packingItem))
            }
            val packOperation = packingItem.packOperation
            if (packOperation != null) {
                val packWithOdoo11Opers: List<PackOperation> =
                    packOperation.packOperationsOdoo11.stream()
                        .filter { subOperation: PackOperation? -> subOperation!!.isPicked }.toList()

                val qtyPacked = packWithOdoo11Opers.stream()
                    .map { pickedOdoo11: PackOperation? -> pickedOdoo11!!.productUomQTY }
                    .reduce { runningQty: Float?, nextQty: Float? -> java.lang.Float.sum(runningQty!!, nextQty!!) }
                    .orElse(0f)

                val totalQty = packOperation.packOperationsOdoo11.stream()
                    .map { pickedOdoo11: PackOperation? -> pickedOdoo11!!.productUomQTY }
                    .reduce { runningQty: Float?, nextQty: Float? -> java.lang.Float.sum(runningQty!!, nextQty!!) }
                    .orElse(0f)

                list.add(
                    PackingLineCard(
                        packOperation.id!!.longValue(),
                        packOperation,
                        qtyPacked,
                        qtyPacked,
                        totalQty
                    )
                )
            }
        }

        return list
    }

    /**
     * One card per operation, with a title row wherever prepareOperations placed a header.
     */
    private fun preparePackingLineItems(operations: List<PackOperation>): MutableList<PackingLineItem> {
        val preparedItems = prepareOperations(operations)
        val list: MutableList<PackingLineItem> = mutableListOf<PackingLineItem>()
        for (packingItem in preparedItems) {
            if (packingItem.title != null) {
                list.add(PackingLineTitle(packingItem))
            }
            if (packingItem.packOperation != null) {
                list.add(PackingLineCard(packingItem.packOperation!!))
            }
        }

        return list
    }

    /**
     * Walks the lines in order. Consecutive lines that ValueHelper.eq finds in the same result
     * package share the one header made when the package changed. A change to a package adds a
     * header with its name, plus its package level when one has a matching id. A change to no
     * package adds no header. A run with no package at the very start of a not-done picking gets a
     * waiting-to-pack header. The list is also stored in packingItems.
     */
    private fun prepareOperations(operations: List<PackOperation>): MutableList<PackingItem> {
        val preparedItems: MutableList<PackingItem> = mutableListOf<PackingItem>()
        var prevPackId: ErpIdPair? = null
        for (packOperation in operations) {
            val packId = packOperation.destinationPackage
            if (ValueHelper.eq(prevPackId, packId)) {
                if (stockPicking!!.state != StockPickingState.DONE && prevPackId == null && preparedItems.isEmpty()) {
                    val item = PackingItem(
                        null, true, StringResLabel(R.string.waiting_to_put_in_pack), false
                    )
                    preparedItems.add(item)
                }
            } else {
                if (packId != null) {
                    val packageLevel = stockPackageLevels
                        ?.stream()
                        ?.filter { packageLevel: StockPackageLevel? ->
                            ValueHelper.eq(
                                packOperation.packageLevel, packageLevel!!.id
                            )
                        }
                        ?.findFirst()
                        ?.orElse(null)

                    val item: PackingItem = if (packageLevel != null) {
                        PackingItem(
                            null, false, StringLabel(packId.value!!), true, packageLevel
                        )
                    } else {
                        PackingItem(null, false, StringLabel(packId.value!!), true)
                    }
                    preparedItems.add(item)
                }
                prevPackId = packId
            }

            preparedItems.add(PackingItem(packOperation))
        }

        this.packingItems = preparedItems
        return preparedItems
    }

    // events

    fun showValidateDialog() {
        // Validation can first need the grouped edits saved and the checks passed. Only then does
        // ShowValidateDialogCoroutine run.
        checkValidatePossible(Runnable {
            viewModelScope.launch {
                ShowValidateDialogCoroutine(this@PackingProcessingViewModel).run()
            }
        })
    }

    /**
     * Only asks the screen to close the note; noteLayoutWasClosed is not changed here.
     */
    fun closeNote() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.CloseNote)
        }
    }

    /**
     * The count is raised before the call and lowered inside whichever callback WarehouseService
     * runs. Success reloads the picking without the assignment check.
     */
    fun unpackPackage(stockPackageLevel: StockPackageLevel) {
        viewModelScope.launch {
            activeRequestCount++
            WarehouseService.shared().unpackPackage(
                stockPackageLevel,
                Runnable {
                    reloadPicking(false)
                    activeRequestCount--
                },
                Runnable { activeRequestCount-- }
            )
        }
    }

    /**
     * Gathers the title of every title row and unpacks them together in one call. Nothing is sent
     * when no title row exists.
     */
    fun unpackAll(context: Context) {
        val packageIds: MutableList<Label> = mutableListOf<Label>()
        for (packingLineItem in packingLineItems) {
            if (packingLineItem is PackingLineTitle) {
                val packingItem = packingLineItem.packingItem
                if (packingItem?.title != null) {
                    packageIds.add(packingItem.title)
                }
            }
        }

        if (packageIds.isNotEmpty()) {
            unpackPackage(context, packageIds)
        }
    }

    fun unpackPackage(context: Context, packageId: Label) {
        unpackPackage(context, listOf(packageId))
    }

	/**
	 * Title labels are resolved to text and matched against the result package names of the cards.
	 * When the first matching card is a group, the sub-lines of every matching card are used.
	 * Package levels are matched by level id or by package and removed in one write. A single
	 * line, or all lines covered by removed levels, only needs a reload; otherwise the lines are
	 * cleared one by one.
	 */
	fun unpackPackage(context: Context, packageIds: List<Label>) {
		val stockPackageLevels = stockPackageLevels ?: return

		val packageNames = packageIds.mapTo(HashSet()) { label -> label.asString(context) }
		val linesWithPackages = packingLineItems
			.filterIsInstance<PackingLineItem.PackingLineCard>()
			.filter { lineCard -> lineCard.packOperation.destinationPackage?.value in packageNames }
		val operations = buildList {
			if (linesWithPackages.isNotEmpty() && linesWithPackages.first().isGroup) {
				linesWithPackages.forEach { lineCard ->
					addAll(lineCard.packOperation.getPackOperationsOdoo11())
				}
			} else {
				addAll(linesWithPackages.map { lineCard -> lineCard.packOperation })
			}
		}
		val levelsToRemove = if (stockPackageLevels.isNotEmpty()) {
			val levelIds = HashSet<ErpId>()
			operations.forEach { packOperation ->
				val level = stockPackageLevels.firstOrNull { packageLevel ->
					packageLevel.id == packOperation.packageLevel?.key ||
						packageLevel.`package`?.key == packOperation.destinationPackage?.key
				}
				level?.id?.let { levelId -> levelIds.add(levelId) }
			}
			levelIds
		} else {
			emptySet()
		}
		if (levelsToRemove.isNotEmpty()) {
			val levelOperations = levelsToRemove.map { packageLevelId ->
				OE2ManyDeleteOperation(packageLevelId)
			}
			updateStockPicking(ErpRecord("package_level_ids_details", levelOperations), onSuccess = {
				// Lines not covered by a removed package level still have to be unpacked one by one
				if (
					operations.size == 1 ||
					operations.all { operation -> operation.packageLevel?.key in levelsToRemove }
				) {
					reloadPicking()
				} else {
					unpackLinesWithoutPackageLevel(operations)
				}
			})
		} else {
			unpackLinesWithoutPackageLevel(operations)
		}
	}

	/**
	 * Writes false into result_package_id for each given line in one update of the picking. It
	 * then reloads without the assignment check.
	 */
	private fun unpackLinesWithoutPackageLevel(operations: List<PackOperation>) {
		val request = ErpRecord()
		val operations2Many = operations.map { operation ->
			OE2ManyUpdateOperation(
				operation.id,
				ErpRecord().apply {
					put("result_package_id", false)
				},
			)
		}
		request.set(StockPicking.getLinesIDField(), operations2Many)
		updateStockPicking(request, onSuccess = { reloadPicking(false) })
	}

	/**
	 * Writes the new quantity of one line. collectUiState calls its collector only for a result,
	 * and that collector reloads the picking.
	 */
	fun updatePackOperationQty(id: ErpId, qty: Float) {
		viewModelScope.launch {
			activeRequestCount++
			try {
				updatePackOperationPackingUseCase(id, qty).collectUiState(_loadingState) {
					reloadPicking()
				}
			} finally {
				activeRequestCount--
			}
		}
	}

	/**
	 * Every write goes to the id of the current stockPicking. Success and error callbacks run
	 * inside the counted coroutine, so work they start themselves is counted separately. Neither
	 * callback runs while the request is still pending.
	 */
	fun updateStockPicking(record: ErpRecord, onError: () -> Unit = {}, onSuccess: (() -> Unit)? = null) {
		viewModelScope.launch {
			activeRequestCount++
			try {
				val result = packingRepository.updateStockPicking(stockPicking.id, record)
				if (result is Try.Success) {
					onSuccess?.invoke()
				}
				if (result is Try.Error) {
					onError()
				}
			} finally {
				activeRequestCount--
			}
		}
	}

	/**
	 * Returns the result package of the first line whose package name equals name, or null when
	 * none does.
	 */
	fun getPackageIdByName(name: String, packOperations: List<PackOperation>): ErpIdPair? {
		packOperations.forEach { packOperation ->
			if (packOperation.destinationPackage?.value == name) {
				return packOperation.destinationPackage
			}
		}
		return null
	}

	/**
	 * Writes the lines without the put-in-pack handling.
	 */
	internal fun updateStockMoveLine(onSuccess: () -> Unit) {
		updateStockMoveLine(false, onSuccess)
	}

	/**
	 * From server version 17 on, the return inside map leaves this whole method, not just the
	 * lambda, because map is inline. At the first line, outside put-in-pack or when some line is
	 * already processed, onSuccess runs and nothing is sent. Otherwise each line is marked done in
	 * full, through qty_done when the model has that field or picked otherwise. Older servers send
	 * each line's done quantity. On error, only the put-in-pack caller gets its gate released.
	 */
	private fun updateStockMoveLine(actionPutInPack: Boolean = false, onSuccess: () -> Unit) {
		if (actionPutInPack) {
			showPackProgress()
		}

		val areAllLeftItemsNotProcessed = areAllLeftItemsNotProcessed()
		val operations = packingItems
			.filterNot { item -> item.isHeader || item.isPackage }
			.map { packingItem ->
				val record = ErpRecord()
				val packOperation = packingItem.packOperation
				if (ErpService.getInstance().isV17AndHigher) {
					if (!actionPutInPack || !areAllLeftItemsNotProcessed) {
						onSuccess()
						return
					}
					if (FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")) {
						record.put(PackOperation.getFieldDoneQty(), packOperation?.productQTY)
					} else {
						record.put("picked", true)
					}
				} else {
					record.set(PackOperation.getFieldDoneQty(), packOperation?.doneQTY ?: 0)
				}
				OE2ManyUpdateOperation(packOperation?.id, record)
			}
		val request = ErpRecord().apply {
			set(StockPicking.getLinesIDField(), operations)
		}
		updateStockPicking(request, onError = { if (actionPutInPack) releasePackGate() }, onSuccess = onSuccess)
	}

    /**
     * Lines are visited per grouped sub-line or singly, depending on the mode. With a package
     * given, lines that have 0 done or are already packed are skipped. Before server version 17, a
     * partly done line is split. Example: 5 reserved and 2 done give a new line of 2 in the
     * package, while the original keeps 3 reserved with 0 done. All updates go out in one write,
     * and callback runs on success.
     */
    private fun updateStockMoveLine(lastPackage: ErpId?, callback: () -> Unit) {
        val updateOperations: MutableList<Any> = ArrayList()
        for (item in packingItems) {
            if (item.isHeader || item.isPackage) {
                continue
            }
            val packOperations = if (isGroupLines()) {
                item.packOperation?.packOperationsOdoo11
            } else {
                listOf(item.packOperation)
            }

            for (packOperation in packOperations!!) {
                val value = ErpRecord()
                if (lastPackage != null) {
                    // Lines without a done quantity or already in a package are left out
                    if ((packOperation?.doneQTY == 0f) || packOperation?.destinationPackage != null) {
                        continue
                    }
                    if (ErpService.getInstance().isV17AndHigher) {
                        value.set("result_package_id", lastPackage)
                    } else if (packOperation.doneQTY != packOperation.productUomQTY) {
                        // Move the done quantity into the package, the rest stays reserved on the original line
                        val quantity = ErpRecord()
                        quantity.put(
                            PackOperation.getReservedQtyField(),
                            packOperation.productUomQTY - packOperation.doneQTY
                        )
                        quantity.put(PackOperation.getFieldDoneQty(), 0f)
                        updateOperations.add(
                            splitOperation(
                                packOperation!!,
                                packOperation.doneQTY,
                                resultPackageId = lastPackage,
                                doneQty = packOperation.doneQTY
                            )
                        )
                        updateOperations.add(
                            OE2ManyUpdateOperation(
                                packOperation.id,
                                quantity
                            )
                        )
                    } else {
                        value.set("result_package_id", lastPackage)
                    }
                }
                if (ErpService.getInstance().isV17AndHigher) {
                    value.set(PackOperation.getFieldDoneQty(), packOperation?.doneQTY ?: 0)
                }
                updateOperations.add(OE2ManyUpdateOperation(packOperation?.id, value))
            }
        }
        val record = ErpRecord()
        record.set(StockPicking.getLinesIDField(), updateOperations)
        updateStockPicking(record, onSuccess = callback)
    }

    /**
     * Reloads the current picking with the assignment check on by default.
     */
    fun reloadPicking(
        checkAssign: Boolean = true,
        onError: Runnable? = null,
        finishAction: Runnable? = null
    ) {
        loadPicking(checkAssign, onError, finishAction)
    }

    /**
     * Fetches the picking by its current id. Each success goes back through applyStockPicking,
     * which re-dispatches on state and rebuilds the menu. An error runs onError, and loading
     * states are ignored.
     */
    fun loadPicking(
        checkAssign: Boolean,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        viewModelScope.launch {
            activeRequestCount++
            try {
                val response = stockPicking
                getStockPickingsUseCase
                    .invoke(response.id)
                    .collect { state ->
                        when (state) {
                            // The reloaded picking brings its lines back too, as on first load.
                            is UiState.Success -> applyStockPicking(state.data, checkAssign, onError, finishAction)
                            is UiState.Error -> onError?.run()
                            else -> {}
                        }
                    }
            } finally {
                activeRequestCount--
            }
        }
    }

    /**
     * Checks run in this order: the pack-all setting needs every line packed; an over-scan needs
     * the overflow setting; an under-scan needs the validate-less setting. When no line has any
     * done quantity yet, the user is assigned before validating; otherwise validation runs at
     * once.
     */
    private fun checkValidate(validateAction: Runnable) {
        if (isPackAllItemsSetting() && !isAllItemsPacked()) {
            showToast(R.string.pack_all_items_toast)
            return
        }
        if (!checkAllIsProcessed()) {
            if (isScannedMoreProducts()) {
                if (!isMoveMore()) {
                    showToast(R.string.cannot_ship_more_items)
                    playWrongSound()
                    return
                }
            } else {
                if (!isValidateLess()) {
                    showToast(R.string.you_cannot_validate_if_less)
                    return
                }
            }
        }
        val alreadyProcessed = packingItems.filter { item -> !item.isHeader }
            .mapNotNull { item -> item.packOperation }
            .find { packOperation -> packOperation.doneQty != 0f }
        if (alreadyProcessed == null) {
            assignUserIfNeed(stockPicking, validateAction)
            return
        }
        validateAction.run()
    }

    /**
     * Pending grouped edits are saved and the picking reloaded before checking, so the checks run
     * on stored quantities rather than local ones.
     */
    private fun checkValidatePossible(onPossible: Runnable) {
        if (isGroupLines() && isUpdatePending()) {
            saveChanges {
                reloadPicking(finishAction = { checkValidate(onPossible) })
            }
            return
        }
        checkValidate(onPossible)
    }

    /**
     * From server version 17 on, every non-header line must be picked, and an item without a line
     * passes. Before that, done must equal demand exactly. Example: 2 of 2 passes, while 2.5 of 3
     * or 4 of 3 fail.
     */
    private fun checkAllIsProcessed(): Boolean {
        if (ErpService.getInstance().isV17AndHigher) {
            return packingItems.all { item -> item.isHeader ||
                    item.packOperation?.isPicked != false
            }
        }
        return packingItems.none { item -> !item.isHeader &&
                (item.packOperation?.doneQTY != item.packOperation?.productQTY)
        }
    }

    /**
     * Counts a line as packed when it has a result package, has nothing done, or, from server
     * version 17 on, is not picked. Lines with work done but no package make this false. With no
     * lines at all, it returns true.
     */
    private fun isAllItemsPacked(): Boolean {
        val checkPredicate = { item: PackingItem ->
            if ((item.packOperation?.destinationPackage != null) || (item.packOperation?.doneQTY == 0f)) {
                true
            } else {
                ErpService.getInstance().isV17AndHigher && item.packOperation?.isPicked == false
            }
        }
        return packingItems.filter { item ->
            item.packOperation != null
        }.apply {
            if (isEmpty()) {
                return true
            }
        }.all(checkPredicate)
    }

    /**
     * Looks only at lines without a result package. In grouped mode, a line is unprocessed when
     * all its sub-lines have 0 done before server version 17, or none is picked from that version
     * on. Single lines use the same rule. The ifEmpty return leaves the method with true when no
     * such line remains.
     */
    private fun areAllLeftItemsNotProcessed(): Boolean {
        val checkPredicate = { item: PackingItem ->
            if (isGroupLines()) {
                val firstCheck = item.packOperation?.packOperationsOdoo11?.all { packOperation ->
                    packOperation.doneQTY == 0f
                } ?: false
                if (firstCheck && !ErpService.getInstance().isV17AndHigher) {
                    true
                } else (item.packOperation?.packOperationsOdoo11?.none { packOperation ->
                    packOperation.isPicked
                } ?: false) && ErpService.getInstance().isV17AndHigher
            } else if (item.packOperation?.doneQTY == 0f && !ErpService.getInstance().isV17AndHigher) {
                    true
            } else {
                item.packOperation?.isPicked == false && ErpService.getInstance().isV17AndHigher
            }
        }
        return packingItems.filter { item ->
            item.packOperation != null &&
                    !(item.isPackage && item.isHeader) &&
                    item.packOperation?.destinationPackage == null
        }.ifEmpty { return true }.all(checkPredicate)
    }

    /**
     * True when any non-header line has more done than demanded. Example: 4 done on a demand of 3.
     * A missing line counts as 0 and 0.
     */
    private fun isScannedMoreProducts(): Boolean {
        return packingItems.any { item ->
            val doneQTY = item.packOperation?.doneQTY ?: 0f
            val productQTY = item.packOperation?.productQTY ?: 0f
            !item.isHeader && (doneQTY > productQTY)
        }
    }

    /**
     * Outgoing pickings ask for shipping information first when the setting is on. All others ask
     * the screen to validate straight away, with the same reload flag.
     */
    internal fun checkingValidate(isReload: Boolean = false) {
        if (checkShippingInformation() && StockPickingCode.OUTGOING == stockPicking.pickingCode) {
            showShippingInformationDialog(isReload)
        } else performValidate(isReload)
    }

    private fun showShippingInformationDialog(isReload: Boolean) {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowShippingInformationDialog(stockPicking, isReload))
        }
    }

    private fun performValidate(reload: Boolean) {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PerformValidate(reload))
        }
    }

    /**
     * Writes to the given picking id rather than the current picking. trackRequest is inline, so
     * the suspending repository call is allowed inside it. callback runs only on success.
     */
    fun updateShippingInfo(
        pickingId: ErpId,
        record: ErpRecord,
        callback: () -> Unit,
    ) {
        viewModelScope.launch {
            trackRequest {
                val result = packingRepository.updateStockPicking(pickingId, record)
                if (result is Try.Success) {
                    callback()
                }
            }
        }
    }

    /**
     * True as soon as any row, card or title, reports updatePending.
     */
    internal fun isUpdatePending(): Boolean =
        packingLineItems.any { it.updatePending }

    /**
     * Returns true when it has taken over the back press to show the unsaved-changes dialog, and
     * false to let the screen go back at once. Save writes the pending edits and leaves only after
     * the write succeeds. Discard leaves without sending. Cancel keeps the screen open.
     */
    fun onBackPressed() = if (isUpdatePending()) {
        Events.eventPackageManagement("unsaved_changes_dialog")
        viewModelScope.launch {
            val data = ConfirmDialogData(
                title = Label.StringResLabel(R.string.title_unsaved_cnanges),
                message = Label.StringResLabel(R.string.message_unsaved_cnanges),
                okLabel = Label.StringResLabel(R.string.save_and_exit),
                negativeLabel = Label.StringResLabel(R.string.discard_and_exit),
                neutralLabel = Label.StringResLabel(R.string.cancel)
            )

            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowConfirmDialog(
                data
            ) { result ->
                when (result) {
                    ConfirmDialogResult.OK -> {
                        Events.eventPackageManagement("unsaved_changes_dialog_save_exit")
                        saveChangesAndExit()
                    }
                    ConfirmDialogResult.NEGATIVE -> {
                        Events.eventPackageManagement("unsaved_changes_dialog_discard_exit")
                        discardChangesAndExit()
                    }
                    ConfirmDialogResult.NEUTRAL -> {
                        // do nothing
                    }
                }
            })
        }

        true
    } else {
        false
    }

    /**
     * Each pending card supplies its own draft line operations and draft move operations. They are
     * merged into one write of the picking, with the lines field set even when it is empty.
     * onError and callback are passed through to updateStockPicking.
     */
    internal fun saveChanges(
        onError: () -> Unit = {},
        callback: () -> Unit,
    ) {
        val moveLinesDraft = ArrayList<Any>()
        val draftMoves = ArrayList<OE2ManyOperation>()

        val updatedCardItems = packingLineItems
            .filterIsInstance<PackingLineItem.PackingLineCard>()
            .filter { it.updatePending }

        updatedCardItems.forEach { card ->
            card.getOperationsToSendToOdoo().run {
                moveLinesDraft.addAll(draftMoveLines)
                draftMoves.addAll(this.draftMoves)
            }
        }

        val rec = ErpRecord().apply {
            set(StockPicking.getLinesIDField(), moveLinesDraft)
            // Draft moves are only sent together with draft move lines
            if (moveLinesDraft.isNotEmpty()) {
                set(StockPicking.getMoveIdsWithoutPackageField(), draftMoves)
            }
        }

        updateStockPicking(
            record = rec,
            onError = onError,
            onSuccess = callback,
        )
    }

    /**
     * Leaves the screen only after a successful write. A failure keeps the user on the screen with
     * the edits still pending.
     */
    private fun saveChangesAndExit() {
        this.saveChanges {
            popBackStack()
        }
    }

    /**
     * Leaves without sending the pending edits.
     */
    private fun discardChangesAndExit() {
        popBackStack()
    }

    private fun popBackStack() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PopBackStack)
        }
    }

    private fun playWrongSound() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PlayWrongSound)
        }
    }

    private fun sendInvalidateMenu() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.InvalidateMenu)
        }
    }

    /**
     * Frees the pack gate, resets the loading state and rebuilds the menu. Every pack route ends
     * here, directly or through onPutInPackFinish.
     */
    private fun releasePackGate() {
        isPackInProgress.set(false)
        _loadingState.value = LoadingState.NotLoading
        sendInvalidateMenu()
    }

    /**
     * Sets the loading state directly instead of emitting, so it works outside a coroutine.
     */
    private fun showPackProgress() {
        _loadingState.value = LoadingState.Loading()
    }

    /**
     * Read from the provider on each access, so settings changed while the screen is open take
     * effect on the next check.
     */
    private val settings: PackageManagementSettings
        get() = settingsProvider.packageManagementSettings

    /**
     * Builds a preference helper from the context on each call and returns its auto-validate flag.
     */
    internal fun isAutoValidate(context: Context): Boolean {
        val prefHelper = ErpPreferenceHelper(AndroidPreferenceHelper(context))
        return prefHelper.autoValidate
    }

    /**
     * The setting that lets lines go past their demand; many scan and validation paths depend on
     * it.
     */
    internal fun isMoveMore() = settings.isEnableOverFlow

    private fun isValidateLess() = settings.isAllowValidateLess

    private fun isManualEditing() = settings.isAllowManualEditing

    private fun isUseDefaultPackage() = settings.useDefaultPackageName

    private fun isPackAllItemsSetting() = settings.packAllItems

    internal fun checkShippingInformation() = settings.checkShippingInformation

    /**
     * Read from preferences each time, using the application context.
     */
    private fun isProhibitReassigningTransfers() =
        ErpPreference.isProhibitReassigningTransfers(application)

    fun isGroupLines() = settings.isGroupLines

    fun isConfirmSourcePackage() = settings.isConfirmSourcePackage

    private fun isConfirmItemsBeforePacking() = settings.isConfirmItemsBeforePacking

    /**
     * Inline, so the block can make suspend calls when used inside a coroutine, as in
     * updateShippingInfo. The finally block lowers the count even when the block throws.
     */
    private inline fun trackRequest(block: () -> Unit) {
        activeRequestCount++
        try {
            block()
        } finally {
            activeRequestCount--
        }
    }
}
