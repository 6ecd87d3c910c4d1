/*
 * Keeps the editable state of one transfer line in MutableStateFlows and exposes read-only views
 * of them; most button states are derived from one combined TransferScreenState snapshot that is
 * shared while the screen subscribes. Scanner and button callbacks call the public apply, update
 * and confirm methods, which capture the current values, start a use case in viewModelScope and
 * pass its UiState stream through collectUseCaseResult. Each state of that stream becomes the
 * loading state, and only successful values reach a collector object, which writes back into the
 * flows or emits a screen or activity action. Settings are read anew on every access, so the
 * snapshot and the confirm checks follow the settings screen without a reload. reset() puts every
 * flow back to the current screenArgs, and in a Team Mode session quantity and split writes go
 * through the session while changes by other participants are collected from init.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.domain.ApplyProductParams
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivityAction
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyProductLotUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplyProductOption
import com.bririzo.merp.ui.warehouse.domain.ApplyProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplySourcePackageResult
import com.bririzo.merp.ui.warehouse.domain.ApplySourcePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ApplySourceUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmAddNewProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmProductUseCase
import com.bririzo.merp.ui.warehouse.domain.ConfirmTrackingProductWithoutSerialUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateNewPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.CreateScrapOrderUseCase
import com.bririzo.merp.ui.warehouse.domain.DeletePackageUseCase
import com.bririzo.merp.ui.warehouse.domain.DestinationContainerData
import com.bririzo.merp.ui.warehouse.domain.DestinationContainerUseCase
import com.bririzo.merp.ui.warehouse.domain.GenerateLotUseCase
import com.bririzo.merp.ui.warehouse.domain.GenerateSerialNumberUseCase
import com.bririzo.merp.ui.warehouse.domain.GetAvailableQualityCheckIdsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetBatchInitialItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetCustomerUseCase
import com.bririzo.merp.ui.warehouse.domain.GetDestinationPackageChainUseCase
import com.bririzo.merp.ui.warehouse.domain.GetInitialItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPickingUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockMoveUseCase
import com.bririzo.merp.ui.warehouse.domain.GetUnitOfMeasureOdoo19UseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseUseCase
import com.bririzo.merp.ui.warehouse.domain.LoadNotCompletePackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.LoadQuantsFromLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.MoveLessUseCase
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.domain.PostLoadUomOption
import com.bririzo.merp.ui.warehouse.domain.ProcessProductResult
import com.bririzo.merp.ui.warehouse.domain.PutInPackUseCase
import com.bririzo.merp.ui.warehouse.domain.ReloadPackOperationUseCase
import com.bririzo.merp.ui.warehouse.domain.ResetQtyUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchAvailableFromQuantsUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchQuantsForLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.SendSplitProductRequestUseCase
import com.bririzo.merp.ui.warehouse.domain.UnpackPackageUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateDestinationLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationDestPackageTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackOperationDestinationLocationUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockMoveLineUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateStockNoteUseCase
import com.bririzo.merp.ui.warehouse.framents.MultiPackageDialogData
import com.bririzo.merp.ui.warehouse.model.ConfirmButtonState
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.CustomerButtonState
import com.bririzo.merp.ui.warehouse.model.DestinationContainerButtonState
import com.bririzo.merp.ui.warehouse.model.DestinationLocationButtonState
import com.bririzo.merp.ui.warehouse.model.DestinationPackageButtonState
import com.bririzo.merp.ui.warehouse.model.LotButtonState
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PackOperationDataState
import com.bririzo.merp.ui.warehouse.model.PackagingInfoState
import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData
import com.bririzo.merp.ui.warehouse.model.ProductButtonState
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.SerialButtonState
import com.bririzo.merp.ui.warehouse.model.SourceLocationButtonState
import com.bririzo.merp.ui.warehouse.model.SourcePackageButtonState
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.remote.PutInPackResult
import com.bririzo.merp.ui.warehouse.teammode.domain.ForeignLineChange
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEndReason
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeQuantityOutcome
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSplitOutcome
import com.bririzo.merp.ui.warehouse.teammode.ui.ForeignLineOutcome
import com.bririzo.merp.ui.warehouse.teammode.ui.TEAM_MODE_END_STATE_READ_TIMEOUT
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTransferSession
import com.bririzo.merp.ui.warehouse.teammode.ui.applyTeamModeQuantity
import com.bririzo.merp.ui.warehouse.teammode.ui.blocksSerialSplit
import com.bririzo.merp.ui.warehouse.teammode.ui.concernsPicking
import com.bririzo.merp.ui.warehouse.teammode.ui.foreignLineOutcome
import com.bririzo.merp.ui.warehouse.teammode.ui.messageRes
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeBlocksPutInPack
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeQuantityEditSession
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeSessionEndNotice
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.isWaitingForMoreSerials
import com.bririzo.merp.util.isSerialTracking as isSerialTrackingOf
import com.google.firebase.perf.FirebasePerformance
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * State of the transfer screen: one line of a receipt, delivery or internal picking is
 * processed by scanning its source, product, lot or serials, packages and destination, then
 * confirmed. The use cases hold the server work; this class keeps the line being edited and turns
 * it into the button states the screen draws.
 */
class WarehouseTransferViewModel internal constructor(
    warehouseTransferScreenArgs: WarehouseTransferScreenArgs,
    private val warehouseVersionProvider: OdooVersionProvider,
    private val getWarehouseUseCase: GetWarehouseUseCase,
    internal val getPickingUseCase: GetPickingUseCase,
    private val getInitialItemsDataUseCase: GetInitialItemsDataUseCase,
    private val getBatchInitialItemsDataUseCase: GetBatchInitialItemsDataUseCase,
    private val getPackOperationUseCase: GetPackOperationUseCase,
    internal val getStockMoveUseCase: GetStockMoveUseCase,
    private val getProductUseCase: GetProductUseCase,
    private val applyProductUseCase: ApplyProductUseCase,
    private val applyProductLotUseCase: ApplyProductLotUseCase,
    private val applySourceUseCase: ApplySourceUseCase,
    private val applyDestinationUseCase: ApplyDestinationUseCase,
    private val loadNotCompletePackOperationsUseCase: LoadNotCompletePackOperationsUseCase,
    private val applySourcePackageUseCase: ApplySourcePackageUseCase,
    private val applyDestinationPackageUseCase: ApplyDestinationPackageUseCase,
    private val confirmTrackingProductWithoutSerialUseCase: ConfirmTrackingProductWithoutSerialUseCase,
    private val confirmPackageUseCase: ConfirmPackageUseCase,
    internal val sendSplitProductRequestUseCase: SendSplitProductRequestUseCase,
    private val confirmProductUseCase: ConfirmProductUseCase,
    private val resetQtyUseCase: ResetQtyUseCase,
    private val loadQuantsFromLocationUseCase: LoadQuantsFromLocationUseCase,
    private val createScrapOrderUseCase: CreateScrapOrderUseCase,
    private val reloadPackOperationUseCase: ReloadPackOperationUseCase,
    private val unpackPackageUseCase: UnpackPackageUseCase,
    private val moveLessUseCase: MoveLessUseCase,
    private val updateStockMoveLineUseCase: UpdateStockMoveLineUseCase,
    private val createNewPackageUseCase: CreateNewPackageUseCase,
    private val confirmNewProductUseCase: ConfirmAddNewProductUseCase,
    private val updateStockNoteUseCase: UpdateStockNoteUseCase,
    private val searchAvailableFromQuantsUseCase: SearchAvailableFromQuantsUseCase,
    private val searchQuantsForLocationUseCase: SearchQuantsForLocationUseCase,
    private val deletePackageUseCase: DeletePackageUseCase,
    private val generateLotUseCase: GenerateLotUseCase,
    internal val generateSerialNumberUseCase: GenerateSerialNumberUseCase,
    private val putInPackUseCase: PutInPackUseCase,
    private val getAvailableQualityCheckIdsUseCase: GetAvailableQualityCheckIdsUseCase,
    private val getCustomerUseCase: GetCustomerUseCase,
    private val updatePackOperationDestinationLocationUseCase: UpdatePackOperationDestinationLocationUseCase,
    private val updateDestinationLocationUseCase: UpdateDestinationLocationUseCase,
    private val updatePackOperationDestPackageTypeUseCase: UpdatePackOperationDestPackageTypeUseCase,
    private val getUnitOfMeasureOdoo19UseCase: GetUnitOfMeasureOdoo19UseCase,
    private val confirmPackOperationsUseCase: ConfirmPackOperationsUseCase,
    teamModeTransferSession: TeamModeTransferSession?,
    internal val destinationContainerUseCase: DestinationContainerUseCase,
    private val getDestinationPackageChainUseCase: GetDestinationPackageChainUseCase,
) : ViewModel() {

    /**
     * Replaced when a transfer started elsewhere is opened on this screen; reset() then clears the
     * line state that belonged to the old arguments.
     */
    var screenArgs: WarehouseTransferScreenArgs = warehouseTransferScreenArgs

    /**
     * Null outside Team Mode; the factory hands it in only when the feature is on.
     */
    internal val teamMode: TeamModeTransferSession? = teamModeTransferSession

    // Read from the ErpService singleton once, when the view model is built; every
    // WHTransferSettings and ErpPreference read in this class passes this application, never an
    // activity, so settings lookups do not depend on the lifetime of the screen that created the
    // view model.
    private val application: Application = ErpService.getInstance().application

    /**
     * No replay buffer: an action emitted while the fragment does not collect is dropped.
     */
    internal val _warehouseTransferScreenAction = MutableSharedFlow<WarehouseTransferScreenAction>()
    // Activity-level actions, such as opening the settings dialog; like the screen actions this
    // shared flow has no replay buffer, so an action emitted while nothing collects it is lost and
    // is not delivered when a collector attaches later.
    internal val _warehouseTransferActivityAction = MutableSharedFlow<WarehouseTransferActivityAction>()
    // Starts as NotLoading; collectUseCaseResult writes the state of every use case here, and the
    // Team Mode paths set Loading, NotLoading and Error directly, so when two requests overlap the
    // last one to write decides what the screen shows.
    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    // Stays Loading until loadWarehouse delivers a state; warehouseValue meanwhile falls back to
    // the warehouse in screenArgs, so settings, zones and domains still resolve before the load
    // finishes.
    internal val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.Loading())
    // Seeded from screenArgs at construction and again by reset(); it may hold null, which the
    // public picking flow filters out and which makes most server calls below return early without
    // a request.
    internal val _picking = MutableStateFlow(screenArgs.picking)
    // A non-null package level turns the line into a whole-package move: the product button shows
    // PackageLevel, the lot button becomes invisible, the serial state is not emitted, and
    // confirmPackage writes it.
    internal val _packageLevel = MutableStateFlow(screenArgs.packageLevel)
    internal val _packOperationIds = MutableStateFlow(screenArgs.packOperationIds)
    // Everything scanned for the line lives in one immutable TransferProductData; writers replace
    // it through update(), whose compare-and-set retry keeps two concurrent copy() calls from
    // dropping each other's fields.
    internal val _transferProductData = MutableStateFlow(TransferProductData())
    // A default ConfirmState until setDefaultConfirmState derives the flags from settings; each
    // accepted scan afterwards sets its own flag to true through update, and only reset() turns
    // them back.
    internal val _confirmState = MutableStateFlow(ConfirmState())
    // Null until loadInitialStockPickingItems succeeds; before that scanSearchRecordsConfig emits
    // nothing, getProductFromInitial returns null and the product filter of scan searches lets
    // every product through.
    internal val _initialItems = MutableStateFlow<InitialItemsData?>(null)

    /**
     * The quantity on the num pad, in the unit the user picked (TransferData.currentUom).
     */
    internal val _currentQty = MutableStateFlow(0f)
    // Filled by loadQuantsFromLocation and cleared by reset(); null means the on-hand quantity is
    // not loaded, which is different from a loaded value of 0.
    internal val _qtyOnHandInLocation = MutableStateFlow<Float?>(null)
    // Set by putInPack before the line is confirmed and cleared when putInPackOnFinish receives a
    // successful result; confirmAddNewProduct passes its current value to the use case, and
    // reset() clears it.
    internal val _needPutInPack = MutableStateFlow(false)
    // Set to true here when a Team Mode split is applied; reset() clears it, and isSplittedValue
    // reads it.
    internal val _isSplitted = MutableStateFlow(false)
    // Cleared by reset() together with the other per-line results; read through isScrapped.
    internal val _isScrapped = MutableStateFlow(false)
    // Cleared by reset(); nothing in this class reads it back through a public accessor.
    internal val _splittedLine = MutableStateFlow<PackOperation?>(null)
    // Held in an AtomicReference rather than a flow, so nothing observes it; its value is only
    // read and set, and reset() clears it with set(null).
    internal val _confirmedLine = AtomicReference<ErpRecord?>(null)

    /**
     * Raised when the open line object is changed in place by another Team Mode participant.
     */
    internal val _lineRevision = MutableStateFlow(0)
    // Expiry date used when a lot is created; it is passed to generateLotUseCase and
    // confirmProductUseCase, and since it is an input of the screen snapshot, setting it redraws
    // the lot button.
    internal val _bestExpirationDate = MutableStateFlow<Date?>(null)
    // Best-before date; it goes to generateLotUseCase and to the lot button state, but not to
    // confirmProductUseCase, unlike the expiry date.
    private val _bestBeforeDate = MutableStateFlow<Date?>(null)
    // Set by the scanner before a product is applied; processPackOperations passes it to
    // getStockMoveUseCase, and it stays set until the scanner sets it again or reset() clears it.
    internal val _isGS1Code = MutableStateFlow(false)
    // Read through isHIBCCode(); cleared by reset().
    internal val _isHIBCCode = MutableStateFlow(false)

    /**
     * The quantity or weight element of the last GS1 code; null when the code carried neither.
     */
    internal val _isGS1QtyOrWeight = MutableStateFlow<Any?>(null)
    // Quantity read from an HIBC code; every product scan passes it in ApplyProductParams until
    // the scanner sets it again or reset() clears it.
    private val _hibcQty = MutableStateFlow<Float?>(null)
    // Seeded from screenArgs, so a note closed before the arguments were rebuilt stays closed;
    // closeNote() sets it and reset() restores the argument value.
    private val _noteLayoutWasClosed = MutableStateFlow(screenArgs.noteLayoutWasClosed)
    // The same for the product description shown by productNote, set by closeProductInfo().
    private val _productInfoLayoutWasClosed = MutableStateFlow(screenArgs.productInfoLayoutWasClosed)
    // Only ever set to true, by reservationInfoOpened(); reset() leaves it as it is.
    private val _reservationInfoOpened = MutableStateFlow(false)
    // Set by setNeedMultiPackages() and cleared by reset().
    private val _needMultiPackages = MutableStateFlow(false)
    // True only while onDestinationPackageApplied looks up the container chain of the scanned
    // package; its finally block clears it even when that lookup fails or is cancelled.
    private val _destinationPackageChainLoading = MutableStateFlow(false)
    // Starts at NONE; the screen reads it through markAsReceivedState.
    private val _markAsReceivedState = MutableStateFlow(MarkAsReceivedState.NONE)

    /**
     * The package type chosen by scanning a packaging type; put in pack uses it for the new package.
     */
    private var productPackaging: ProductPackaging? = null

    /**
     * The last lot created on this screen, so a serial created from a scan can be added to the
     * collected serial numbers once the server answers with its id.
     */
    private var lastGeneratedLot: ErpIdPair? = null

    // Read-only views of the flows above, so the screen sees plain Flow or StateFlow types and
    // cannot emit into them.
    val warehouseTransferScreenAction: Flow<WarehouseTransferScreenAction> = _warehouseTransferScreenAction
    val warehouseTransferActivityAction: Flow<WarehouseTransferActivityAction> = _warehouseTransferActivityAction
    val warehouse: StateFlow<UiState<Warehouse>> = _warehouse
    val transferProductData: StateFlow<TransferProductData> = _transferProductData
    val initialItems: Flow<InitialItemsData?> = _initialItems
    val packageLevel: Flow<StockPackageLevel?> = _packageLevel
    val markAsReceivedState: StateFlow<MarkAsReceivedState> = _markAsReceivedState

    /**
     * Errors pass at once, other states after 300 ms, so short loads never show a dialog.
     */
    val loadingState: Flow<LoadingState> = _loadingState
        .debounce { state -> if (state is LoadingState.Error) 0L else 300L }
        .distinctUntilChanged()

    // Drops the null of a picking that is not known yet, so a collector's first value is always a
    // real picking.
    val picking: Flow<StockPicking> = _picking.filterNotNull()

    // Built from _transferProductData by TransferDataFlow; packagingInfoState is derived from this
    // flow rather than from the raw product data.
    val transferData: Flow<TransferData?> = TransferDataFlow(_transferProductData)

    /**
     * Every input of the button states. Each change rebuilds one snapshot, read with one settings
     * instance, and every button state is derived from it.
     */
    private val screenState: Flow<TransferScreenState> = combine(
        listOf<Flow<Any?>>(
            _transferProductData, _confirmState, _packageLevel, _currentQty, _bestExpirationDate,
            _bestBeforeDate, _warehouse, _lineRevision, _picking,
        )
    ) { currentScreenState() }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)

    // distinctUntilChanged keeps an unchanged source button from being redrawn when an unrelated
    // input, such as the typed quantity, rebuilds the snapshot.
    val sourceLocationButtonState: Flow<SourceLocationButtonState> =
        screenState.map { it.sourceLocationButtonState() }.distinctUntilChanged()
    // Unlike its neighbours it has no distinctUntilChanged: every snapshot, even one equal to the
    // previous, emits the product button state again.
    val productButtonState: Flow<ProductButtonState> = screenState.map { it.productButtonState() }
    // mapNotNull drops the null that a serial-tracked line produces, so while the line is
    // serial-tracked the screen receives no lot state at all.
    val lotButtonState: Flow<LotButtonState> =
        screenState.mapNotNull { it.lotButtonState() }.distinctUntilChanged()
    // The mirror of the lot flow: a state is emitted only for a serial-tracked line without a
    // package level.
    val serialButtonState: Flow<SerialButtonState> =
        screenState.mapNotNull { it.serialButtonState() }.distinctUntilChanged()
    val destinationLocationButtonState: Flow<DestinationLocationButtonState> =
        screenState.map { it.destinationLocationButtonState() }.distinctUntilChanged()
    val packOperationDataState: Flow<PackOperationDataState> =
        screenState.map { it.packOperationDataState() }.distinctUntilChanged()
    val destinationPackageButtonState: Flow<DestinationPackageButtonState> =
        screenState.map { it.destinationPackageButtonState() }.distinctUntilChanged()
    val sourcePackageButtonState: Flow<SourcePackageButtonState> =
        screenState.map { it.sourcePackageButtonState() }.distinctUntilChanged()
    // Derived from the same kind of snapshot that currentConfirmButtonState builds on demand, so
    // the drawn button and the click checks agree for equal inputs and settings.
    val confirmButtonState: Flow<ConfirmButtonState> =
        screenState.map { it.confirmButtonState() }.distinctUntilChanged()
    // Not part of the shared snapshot: only product data and confirm state drive it, through a
    // fresh DestinationContainerButtonStateCombiner referenced by ::invoke.
    val destinationContainerButtonState: Flow<DestinationContainerButtonState> =
        combine(_transferProductData, _confirmState, DestinationContainerButtonStateCombiner()::invoke)
            .distinctUntilChanged()
    // Built from product data with the view model handed in for further reads, outside the shared
    // snapshot.
    val customerButtonState: Flow<CustomerButtonState> = CustomerButtonFlow(_transferProductData, this)
    // Derived from transferData rather than the raw state, with the view model passed for further
    // reads.
    val packagingInfoState: Flow<PackagingInfoState?> = PackagingInfoStateFlow(transferData, this)

    /**
     * Blank notes never emit. Closing the note layout re-emits the latest note as hidden.
     */
    val pickingNoteUiData: Flow<PickingNoteUiData> =
        WarehouseTransferViewModelMapNotNullFlow(_picking.mapNotNull { it?.note }.distinctUntilChanged())
            .combine(_noteLayoutWasClosed) { note, wasClosed -> PickingNoteUiData(note, !wasClosed) }

    /**
     * The stock move description of the open line, shown until the user closes it or the product
     * information setting is off.
     */
    val productNote: Flow<PickingNoteUiData> =
        WarehouseTransferViewModelMapNotNullFlow(TransferProductDescriptionFlow(_transferProductData).distinctUntilChanged())
            .combine(_productInfoLayoutWasClosed) { note, wasClosed ->
                PickingNoteUiData(note, !wasClosed && settings.showProductInformation())
            }

    // combine emits only after each input has produced a value, and the initial items pass
    // filterNotNull only once loaded, so no config is built before loadInitialStockPickingItems
    // succeeds; after that equal configs are not emitted twice.
    val scanSearchRecordsConfig: Flow<ScanSearchRecordsConfig> = combine(
        _warehouse, _picking, _transferProductData, _initialItems.filterNotNull(),
        ScanSearchRecordsConfigBuilder()::invoke
    ).distinctUntilChanged()

    // Outside Team Mode this is an empty flow that completes at once, so a collector simply
    // finishes without receiving anything.
    val teamModeSessionEnds: Flow<TeamModeSessionEnd> = teamMode?.sessionEnds ?: emptyFlow()

    /**
     * Null whenever no Team Mode session runs on the picking or the line has no move.
     */
    val teamModeLineTally: Flow<TeamModeLineTally?> = TransferProductMoveKeyFlow(_transferProductData)
        .distinctUntilChanged()
        .transformLatest<Long?, Any?> { moveKey -> TeamModeFlatMapTransform(this@WarehouseTransferViewModel)(this, moveKey) }
        .map { it as TeamModeLineTally? }

    // The collection of foreign line changes runs in viewModelScope, so it ends when the view
    // model is cleared.
    init {
        // Lines that other participants change are refreshed while the screen lives.
        teamMode?.let { session ->
            viewModelScope.launch { collectForeignLineChanges(session, this@WarehouseTransferViewModel) }
        }
    }

    //region Current values

    val pickingValue: StockPicking?
        get() = _picking.value

    // Prefers the loaded warehouse; while the state is Loading or Error it falls back to
    // screenArgs.warehouse, which may be null as well.
    val warehouseValue: Warehouse?
        get() = (_warehouse.value as? UiState.Success)?.value ?: screenArgs.warehouse

    val packageLevelValue: StockPackageLevel?
        get() = _packageLevel.value

    val packOperationIdsValue: List<ErpId>?
        get() = _packOperationIds.value

    val confirmStateValue: ConfirmState
        get() = _confirmState.value

    val bestExpirationDateValue: Date?
        get() = _bestExpirationDate.value

    val bestBeforeDateValue: Date?
        get() = _bestBeforeDate.value

    val needPutInPackValue: Boolean
        get() = _needPutInPack.value

    val isSplittedValue: Boolean
        get() = _isSplitted.value

    val isScrapped: Boolean
        get() = _isScrapped.value

    val needMultiPackages: Boolean
        get() = _needMultiPackages.value

    val noteLayoutWasClosed: Boolean
        get() = _noteLayoutWasClosed.value

    val productInfoLayoutWasClosed: Boolean
        get() = _productInfoLayoutWasClosed.value

    val reservationInfoOpened: Boolean
        get() = _reservationInfoOpened.value

    val qtyOnHandInLocation: Float?
        get() = _qtyOnHandInLocation.value

    val hibcQty: Float?
        get() = _hibcQty.value

    val isGS1QtyOrWeight: Any?
        get() = _isGS1QtyOrWeight.value

    val currentQuantity: Float
        get() = _currentQty.value

    // Null until a line is loaded; the accessors below that read through it return null along with
    // it.
    private val transferDataValue: TransferData?
        get() = _transferProductData.value.transferData

    val packOperation: PackOperation?
        get() = transferDataValue?.packOperation

    val productData: ErpRecord?
        get() = _transferProductData.value.productData

    val sourceLocation: ErpRecord?
        get() = _transferProductData.value.sourceLocation

    val destinationLocation: ErpRecord?
        get() = _transferProductData.value.destinationLocation

    val sourcePackage: StockQuantPackage?
        get() = _transferProductData.value.sourcePackage

    val destinationPackage: StockQuantPackage?
        get() = _transferProductData.value.destinationPackage

    val sourceContainer: StockQuantPackage?
        get() = _transferProductData.value.sourceContainer

    val destinationContainer: StockQuantPackage?
        get() = _transferProductData.value.destinationContainer

    val currentLot: StockProductionLot?
        get() = _transferProductData.value.currentLot

    val currentOwner: Customer?
        get() = transferDataValue?.customer

    val collectedSerialNumber: List<PackOperation>
        get() = _transferProductData.value.collectedSerialNumber.orEmpty()

    val currentUom: UnitOfMeasure?
        get() = transferDataValue?.currentUom

    val packOperationUom: UnitOfMeasure?
        get() = transferDataValue?.packOperationUom

    /**
     * The units the product may be counted in, offered from 18.2 on.
     */
    val productUomIds: List<Int>
        get() = productData?.let { ProductVariant(it) }?.uomIds.orEmpty().map { it.intValue() }

    /**
     * The destination the line was planned with, offered when the destination is scanned once.
     */
    val initialDestinationValue: ErpIdPair?
        get() = packOperation?.destination ?: _packageLevel.value?.destination

    // Applies the grouping rule of getAvailableQty to the current product data, so a serial line
    // reports the sum of its grouped lines.
    val availableQty: Float
        get() = getAvailableQty(_transferProductData.value)

    // Builds a new snapshot from the current values and a fresh settings instance instead of
    // reading the shared flow, so it gives an answer even when nothing collects the button flows.
    val currentConfirmButtonState: ConfirmButtonState
        get() = currentScreenState().confirmButtonState()

    fun getErpLotPair(): ErpIdPair? = _transferProductData.value.erpLotPair

    fun isGS1Code(): Boolean = _isGS1Code.value

    fun isHIBCCode(): Boolean = _isHIBCCode.value

    //endregion

    //region Settings

    /**
     * A new instance on each read, so settings changed on the settings screen apply at once.
     * Cluster picking and waves keep their own settings; a single transfer reads the settings of
     * its operation type.
     */
    internal val settings: WHTransferSettings
        get() = when {
            // The cases are checked in this order, so arguments that are both a cluster picking
            // and a wave read the cluster picking settings.
            screenArgs.isClusterPicking -> WHTransferSettings.getInstance(application, StockPickingZone.CLUSTER_PICKING)
            screenArgs.isPickingWave -> WHTransferSettings.getInstance(application, StockPickingZone.WAVE_PICKING)
            screenArgs.isReceivingWave -> WHTransferSettings.getInstance(application, StockPickingZone.PICKING_WAVE)
            else -> WHTransferSettings.getInstance(application, warehouseValue, screenArgs.stockPickingType)
        }

    // Derived from the warehouse and operation type on each read; the five zone checks below
    // compare against it.
    private val zone: StockPickingZone
        get() = WHTransferSettings.getTypeOfWarehouseZone(warehouseValue, screenArgs.stockPickingType)

    fun isInputZone(): Boolean = zone == StockPickingZone.INPUT

    fun isInternalZone(): Boolean = zone == StockPickingZone.INTERNAL

    fun isPickZone(): Boolean = zone == StockPickingZone.PICK

    fun isPackZone(): Boolean = zone == StockPickingZone.PACK

    fun isOutputZone(): Boolean = zone == StockPickingZone.OUTPUT

    // Reads the operation type code directly, independent of the warehouse zone above, so an
    // internal zone and an outgoing type can hold at once.
    fun isIncomingType(): Boolean = screenArgs.stockPickingType.pickingTypeCode == StockPickingCode.INCOMING

    fun isOutgoingType(): Boolean = screenArgs.stockPickingType.pickingTypeCode == StockPickingCode.OUTGOING

    fun isInternalType(): Boolean = screenArgs.stockPickingType.pickingTypeCode == StockPickingCode.INTERNAL

    /**
     * Every step of a delivery route, where a lot is taken from stock and never created.
     */
    fun isDeliveryStep(): Boolean = isOutgoingType() || isPickZone() || isPackZone() || isOutputZone()

    /**
     * A line opened from the picking's list; without one, the scanned product chooses the line.
     */
    val isTodoMode: Boolean
        get() = !screenArgs.packOperationIds.isNullOrEmpty()

    /**
     * A wave opened without a line: any product of the batch may be scanned.
     */
    fun isBlindBatch(): Boolean = screenArgs.waveId != null && screenArgs.packOperationIds.isNullOrEmpty()

    // True for any wave, whether or not a line was opened, unlike isBlindBatch.
    fun isBatchMenus(): Boolean = screenArgs.waveId != null

    fun isClusterPickingCreated(): Boolean {
        // A missing or empty note means the marker was never written.
        val note = _picking.value?.note
        if (note.isNullOrEmpty()) return false
        // The stored note is compared first, ignoring case.
        if ("cluster picking was created".equals(note, ignoreCase = true)) return true
        // Otherwise the note's HTML is rendered to plain text and trimmed, so a note such as
        // <p>Cluster picking was created</p> also matches.
        val noteText = HtmlCompat.fromHtml(note, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
        return "cluster picking was created".equals(noteText, ignoreCase = true)
    }

    // A global preference, not a per-operation setting; lot tracking is false without it, and
    // isSerialTracking hands it on, while isProductSerial does not.
    val isTrackingOptionsEnable: Boolean
        get() = ErpPreference.isTrackingLot(application)

    val isApplyDefaultLots: Boolean
        get() = settings.isApplyDefaultLots

    val isAutocompleteQty: Boolean
        get() = settings.isAutocompleteQty

    val isConfirmProduct: Boolean
        get() = settings.isConfirmProduct

    val isScanSourceLocationOnce: Boolean
        get() = settings.isScanSourceLocationOnce

    fun isConfirmSourceLocation(): Boolean = settings.isConfirmSourceLocation

    fun isChangeSourceLocation(): Boolean = settings.isChangeSourceLocation

    fun isConfirmDestinationLocation(): Boolean = settings.isConfirmDestinationLocation

    fun isAllowChangeOfDestination(): Boolean = settings.isAllowChangeOfDestination

    fun isAllowMoveUnavailableQuantity(): Boolean = settings.isAllowMoveUnavailableQuantity

    fun isScanDestinationOnce(): Boolean = settings.isScanDestinationOnce

    fun isEnableOverFlow(): Boolean = settings.isEnableOverFlow

    fun isBlindReception(): Boolean = settings.isBlindReception

    fun isShowPutInPackInToolbar(): Boolean = settings.isShowPutInPackInToolbar

    fun isShowPrintAttachmentsInToolbar(): Boolean = settings.isShowPrintAttachmentsInToolbar

    fun isShowOnlyLotsFromSourceLocation(): Boolean = settings.isShowOnlyLotsFromSourceLocation

    fun isChangeLots(): Boolean = settings.isChangeLots

    // Unlike the plain settings flags, these three take the application to decide.
    fun isPackageEnable(): Boolean = settings.isPackageEnable(application)

    fun isAllowCreatePackage(): Boolean = settings.isAllowCreatingPackages(application)

    fun isOwnerEnable(): Boolean = settings.isOwnerEnable(application)

    fun isIncrementByScanningLot(): Boolean = ErpPreference.isIncrementByScanningLot(application)

    /**
     * Reusable packages are boxes of cluster picking that stand in for the destination location.
     */
    fun useReusablePackages(): Boolean =
        screenArgs.isClusterPicking && settings.isReusablePackagesForClusterEnabled

    // Both container checks ask the same PackOperation capability, so source and destination
    // containers are supported together or not at all.
    fun isDestinationContainerSupported(): Boolean = PackOperation.isContainerSupported()

    fun isSourceContainerSupported(): Boolean = PackOperation.isContainerSupported()

    fun isDestinationPackageChainLoading(): Boolean = _destinationPackageChainLoading.value

    /**
     * The operation type allows creating lots (use_create_lots).
     */
    fun isAllowLotCreate(): Boolean = screenArgs.stockPickingType.createLotSetting == true

    /**
     * The operation type allows existing lots (use_existing_lots).
     */
    fun isAllowUseExist(): Boolean = screenArgs.stockPickingType.existLotSetting == true

    // New serials follow the same operation-type flag as new lots.
    fun allowedCreatingNewSerial(): Boolean = isAllowLotCreate()

    //endregion

    //region Tracking

    fun isSerialTracking(): Boolean = isSerialTracking(_transferProductData.value)

    val isLotTracking: Boolean
        get() = isLotTracking(_transferProductData.value)

    // isLotTracking is false whenever tracking options are off; isSerialTracking passes that
    // preference to the shared serial check.
    fun isProductTracking(): Boolean = isLotTracking || isSerialTracking()

    /**
     * The product is serial-tracked, whether or not tracking options are on.
     */
    val isProductSerial: Boolean
        get() = isSerialTrackingOf(packOperation, productData?.let { ProductVariant(it) }, transferDataValue?.stockMove, true)

    // Hands isTrackingOptionsEnable to the shared serial check, where isProductSerial hands true;
    // the button states and every confirm decision in this class use this variant.
    private fun isSerialTracking(data: TransferProductData): Boolean = isSerialTrackingOf(
        data.transferData?.packOperation,
        data.productData?.let { ProductVariant(it) },
        data.transferData?.stockMove,
        isTrackingOptionsEnable
    )

    // False whenever tracking options are off; otherwise any one of the line's lot flag, a move
    // productTracking of "lot" or the product variant's lot flag is enough.
    private fun isLotTracking(data: TransferProductData): Boolean = isTrackingOptionsEnable && (
        data.transferData?.packOperation?.isLotTracking == true
            || data.transferData?.stockMove?.productTracking == "lot"
            || data.productData?.let { ProductVariant(it) }?.isLotTracking == true
        )

    /**
     * Serials still to be scanned for a serial-tracked line that allows new serials.
     */
    fun isWaitScanNewSerialNumber(): Boolean {
        // One snapshot is read, so the tracking check, the processed count and the available
        // quantity belong to the same state.
        val data = _transferProductData.value
        // Example: a serial line with an available quantity of 5 and 3 confirmed serials passes 3,
        // 5 and the new-serial flag to isWaitingForMoreSerials.
        return isSerialTracking(data) && isWaitingForMoreSerials(
            processedSerials(data),
            getAvailableQty(data),
            allowedCreatingNewSerial()
        )
    }

    // Counts only entries whose confirm_lot is true: three collected entries of which two are
    // confirmed give 2.
    private fun processedSerials(data: TransferProductData): Int =
        data.collectedSerialNumber.orEmpty().count { it.getBooleanValue("confirm_lot") }

    // The lot's display value, or the typed lot name when no lot record is linked; null when the
    // entry has neither.
    private fun PackOperation.serialName(): String? = lot?.value ?: lotName

    // Only confirmed serials count as collected, so an unconfirmed entry with the same name does
    // not block the scan.
    fun isSerialAlreadyCollected(barcode: String): Boolean =
        collectedSerialNumber.any { it.getBooleanValue("confirm_lot") && it.serialName() == barcode }

    // Emitted from a coroutine because emit on the shared flow suspends; the message carries the
    // barcode as its argument.
    fun notifySerialAlreadyCollected(barcode: String) {
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ShowWrongScan(R.string.serial_number_has_been, listOf(barcode))
            )
        }
    }

    // Every collected entry that has a name, confirmed or not, unlike
    // getProcessedSerialNumberString.
    fun getAllSerialNumbersList(): List<String> = collectedSerialNumber.mapNotNull { it.serialName() }

    /**
     * The confirmed serials of [collectedSerialNumber], comma separated.
     */
    fun getProcessedSerialNumberString(collectedSerialNumber: List<PackOperation>): String =
        collectedSerialNumber
            .filter { it.getBooleanValue("confirm_lot") }
            .mapNotNull { it.serialName() }
            .joinToString(", ")

    /**
     * The applied lot or collected serial whose name is [barcode], carrying the product so the
     * screen can check it against the current one.
     */
    fun findAppliedLot(barcode: String): ErpRecord? {
        // Checked in order: the applied lot record, then the lot id pair, then the collected
        // serials; the first name match wins and null means none matched.
        val data = _transferProductData.value
        data.currentLot?.takeIf { it.name == barcode }?.let { return it }
        // The pair carries no product of its own, so the current product data is attached to the
        // wrapped lot.
        data.erpLotPair?.takeIf { it.value == barcode }?.let { return StockProductionLot(it, data.productData) }
        // Entries without a lot record, such as serials known only by a typed name, are skipped
        // here.
        return data.collectedSerialNumber.orEmpty()
            .firstOrNull { it.lot != null && it.lot.value == barcode }
            ?.let { StockProductionLot(it.lot, data.productData) }
    }

    // Replaces the list and the count in one update, so the count never belongs to a different
    // list than the one stored with it.
    fun updateCollectedSerialNumber(collectedSerialNumber: List<PackOperation>, processedSerialsCount: Int) {
        update(_transferProductData) {
            it.copy(collectedSerialNumber = collectedSerialNumber, processedSerialsCount = processedSerialsCount)
        }
    }

    /**
     * A scanned serial that is not known yet is created as a lot and then collected.
     */
    fun addNewSerial(barcode: String) {
        // A serial already collected and confirmed is reported and not created again.
        if (isSerialAlreadyCollected(barcode)) {
            notifySerialAlreadyCollected(barcode)
            return
        }
        // The barcode serves as both the action name and the new lot's name; once the server
        // answers, lastGeneratedLot holds the pair that addNewSerial() collects.
        generateLot(barcode, barcode)
    }

    /**
     * Collects the lot created last as a confirmed serial and counts it.
     */
    fun addNewSerial() {
        // Consumes the stored lot: a second call before the next lot is generated returns at once.
        val lot = lastGeneratedLot ?: return
        lastGeneratedLot = null
        // Built as an already-confirmed serial that needs no matching, so processedSerials counts
        // it immediately.
        val serial = PackOperation().apply {
            put("lot_id", lot)
            put("confirm_lot", true)
            put("need_matching", false)
        }
        // The list and the count grow together in one update; a missing list starts empty.
        update(_transferProductData) {
            it.copy(
                collectedSerialNumber = it.collectedSerialNumber.orEmpty() + serial,
                processedSerialsCount = it.processedSerialsCount + 1
            )
        }
        // Tells the screen to count the scan, after the state update, in its own coroutine.
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.IncrementCount())
        }
    }

    /**
     * Default serials generated for a receipt become the collected serials, and the line is
     * written with them.
     */
    fun applyDefaultSerials(serials: List<StockProductionLot>, quantity: Float) {
        // Each generated lot becomes a confirmed entry needing no matching, in the order given.
        val serialOperations = serials.map { lot ->
            PackOperation().apply {
                put("confirm_lot", true)
                put("need_matching", false)
                put("lot_id", ErpIdPair(lot))
            }
        }
        // The count is the number of lots given, replacing whatever was collected before.
        update(_transferProductData) {
            it.copy(collectedSerialNumber = serialOperations, processedSerialsCount = serialOperations.size)
        }
        // The quantity goes to updateStockMoveLine, which returns early while no line, picking or
        // source location is known.
        updateStockMoveLine(quantity)
    }

    //endregion

    //region Quantities

    /**
     * A serial line stands for all the serial lines grouped with it, as the line list sums them.
     */
    fun getAvailableQty(transferProductData: TransferProductData): Float {
        // No line data or no line yields 0.
        val transferData = transferProductData.transferData ?: return 0f
        val packOperation = transferData.packOperation ?: return 0f
        // A non-serial line, or a serial line without grouped lines, counts its own productQTY.
        if (!packOperation.isSerialTracking || transferData.packOperations.isEmpty()) return packOperation.productQTY
        // Summed in Double and narrowed back to Float: three grouped serial lines of 1 each give
        // 3.
        return transferData.packOperations.sumOf { it.productQTY.toDouble() }.toFloat()
    }

    /**
     * The reserved quantity of the line, in the unit the user counts in.
     */
    fun calculateReservedQuantity(transferProductData: TransferProductData): Float {
        val transferData = transferProductData.transferData ?: return 0f
        val reserved = transferData.packOperation?.productQTY ?: return 0f
        // productQTY is held in the line's unit and is converted here into the unit chosen on the
        // num pad.
        return ValueHelper.convertUoM(transferData.packOperationUom, transferData.currentUom, reserved)
    }

    // The reverse of calculateReservedQuantity; the confirm button, canSetQty, performTransfer,
    // the multi-package dialog and scrap orders compare or send the count in the line's unit
    // through it.
    fun fromCurrentUomToPackOperationUom(quantity: Float, transferData: TransferData?): Float =
        ValueHelper.convertUoM(transferData?.currentUom, transferData?.packOperationUom, quantity)

    /**
     * Rounds half up to the digits of the line's unit, 3 without one.
     */
    fun scale(value: Float): Float = BigDecimal.valueOf(value.toDouble())
        .setScale(packOperationUom?.countOfDigits ?: 3, RoundingMode.HALF_UP)
        .toFloat()

    // Only the num pad sets this; each change rebuilds the snapshot, so the confirm button follows
    // the typed count.
    fun updateCurrentQty(quantity: Float) {
        _currentQty.value = quantity
    }

    /**
     * A count above the line's quantity is refused unless moving more is allowed.
     */
    fun canSetQty(quantity: Float): Boolean {
        // New items, screens without a line and settings that allow overflow accept any count.
        if (screenArgs.isAddNewItem || packOperation == null || isEnableOverFlow()) return true
        val available = availableQty
        // Equal counts pass: with no unit change, 4 against an available 4 is allowed and 5 is
        // refused.
        if (fromCurrentUomToPackOperationUom(quantity, transferDataValue) <= available) return true
        // The warning names the available quantity formatted by ValueHelper and is emitted in a
        // coroutine, while false is returned at once.
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ShowWrongScan(
                    R.string.warning_quantity_too_large,
                    listOf(ValueHelper.getStringBeautyFormat(available))
                )
            )
        }
        return false
    }

    fun updateCurrentUom(uom: UnitOfMeasure) {
        // Without line data the copy keeps transferData null, so the chosen unit is not stored.
        update(_transferProductData) { it.copy(transferData = it.transferData?.copy(currentUom = uom)) }
    }

    /**
     * From 18.2 on, the unit and its factor come from the server; the num pad then shows the
     * quantity converted to it.
     */
    fun applyUnitOfMeasure(uomId: ErpId) {
        // No picking or no known line unit means nothing is requested.
        val pickingId = _picking.value?.id ?: return
        // The line unit comes from the loaded transfer data, else from the raw line's unit of
        // measure.
        val packOperationUomId = packOperationUom?.id ?: packOperation?.unitOfMeasure?.key ?: return
        // Captured before launching, so the collector converts from the unit shown when the user
        // chose, even if the unit changes meanwhile.
        val currentUom = currentUom
        viewModelScope.launch {
            collectUseCaseResult(
                getUnitOfMeasureOdoo19UseCase.invoke(pickingId, packOperationUomId, uomId),
                ApplyUnitOfMeasureCollector(currentUom, this@WarehouseTransferViewModel)
            )
        }
    }

    fun updateBestExpirationDate(date: Date?) {
        _bestExpirationDate.value = date
    }

    fun updateBestBeforeDate(date: Date?) {
        _bestBeforeDate.value = date
    }

    //endregion

    //region Scanning state

    fun setIsGS1Code(isGS1Code: Boolean) {
        _isGS1Code.value = isGS1Code
    }

    fun setIsHIBCCode(isHIBCCode: Boolean) {
        _isHIBCCode.value = isHIBCCode
    }

    fun setIsGS1QtyOrWeight(qtyOrWeight: Any?) {
        _isGS1QtyOrWeight.value = qtyOrWeight
    }

    fun setHIBCQty(qty: Float?) {
        _hibcQty.value = qty
    }

    /**
     * Products of the picking known from the initial items, matched by barcode or internal
     * reference without a server search.
     */
    fun getProductFromInitial(barcode: String): ProductVariant? =
        _initialItems.value?.initialProducts?.firstOrNull {
            // Matches either the barcode or the internal reference stored as default_code; the
            // first product in initial order wins.
            barcode == it.barcode || barcode == it.getStringValue("default_code")
        }

    /**
     * Lots and serials are offered only with stock when the lot model counts it.
     */
    fun <T : ErpRecord> filterMultipleScanResults(requestCode: Int, records: List<T>): List<T> {
        // The known fields of the lot model; a null set leaves the records unfiltered.
        val fields = FieldsProvider.getInstance().getFieldsSet(StockProductionLot.getModel())
        // Only lot scans are filtered, and only when the lot model has a product_qty field.
        return if (requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_LOT && fields != null && fields.contains("product_qty")) {
            // Lots with a quantity of zero or below are dropped.
            records.filter { it.getFloatValue("product_qty") > 0 }
        } else {
            records
        }
    }

    /**
     * Before a product is known, only the picking's products pass; afterwards only its lots.
     */
    val expectedScanSearchResultFilter: ExpectedScanSearchResultFilter
        get() = object : ExpectedScanSearchResultFilter() {
            override fun filterProducts(productVariants: Map<ErpId, ProductVariant>): Boolean {
                // Ids of the picking's products, collected into a HashSet for the membership
                // checks below.
                val initialProductIds = _initialItems.value?.initialProducts?.mapNotNullTo(HashSet()) { it.id }
                // Passes when a product is already chosen, when no initial products are known, or
                // when any scanned variant is one of the picking's products.
                return productData != null || initialProductIds.isNullOrEmpty() ||
                    productVariants.keys.any { it in initialProductIds }
            }

            override fun filterLots(lots: Map<ErpId, StockProductionLot>): Boolean {
                // With no product chosen every lot passes.
                val product = productData ?: return true
                // Otherwise at least one of the lots must belong to the chosen product.
                return lots.values.any { ValueHelper.eq(it.product, product.id) }
            }
        }

    //endregion

    //region Domains

    fun getDomainForLocation(): Array<Any> {
        // Without a known company there is no condition at all.
        val companyId = warehouseValue?.companyId?.key ?: return emptyArray()
        // Locations of the warehouse's company or with no company set, in the usual company_id in
        // [id, False] form.
        return arrayOf(OEDomain.`in`("company_id", listOf(companyId, false)))
    }

    fun getDomainForSourceLocation(): Array<Any> = getDomainForLocation()

    fun getDomainForQuantDestinationLocation(): Array<Any> {
        // Without a product only the location-type condition from DefaultWarehouseConfig applies.
        val product = productData ?: return arrayOf(DefaultWarehouseConfig.getLocationTypeForSearchQuants())
        return arrayOf(OEDomain.eq("product_id", product.id), DefaultWarehouseConfig.getLocationTypeForSearchQuants())
    }

    /**
     * Source packages are searched in the source location once one is known.
     */
    fun getDomainForSourcePackage(): Array<Any> {
        // With no source location yet there is no condition, so packages from any location may be
        // offered.
        val location = sourceLocation ?: return emptyArray()
        return arrayOf(OEDomain.eq("location_id", location.id))
    }

    /**
     * Destination packages are empty ones or ones already in stock.
     */
    @Suppress("UNCHECKED_CAST")
    fun getDomainForDestinationPackage(): Array<Any> =
        OEDomain.or(DefaultWarehouseConfig.getLocationTypeForSearchQuants(), OEDomain.eq("location_id", false)) as Array<Any>

    // Containers are searched with the same conditions as destination packages.
    fun getDomainForDestinationContainer(): Array<Any> = getDomainForDestinationPackage()

    fun getDomainForLot(): Array<Any> {
        // No product yet means no condition.
        val product = productData ?: return emptyArray()
        return arrayOf(OEDomain.eq("product_id", product.id))
    }

    /**
     * Like the lot domain, but serials already collected are not offered again.
     */
    fun getDomainForManualLot(): Array<Any> {
        // Lot ids of the collected serials; entries without a lot record are left out.
        val collectedLotIds = collectedSerialNumber.mapNotNull { it.lot?.key }
        return if (collectedLotIds.isEmpty()) {
            getDomainForLot()
        } else {
            // The product condition is spread and the exclusion appended, for example the product
            // condition followed by id not in [7, 9].
            arrayOf<Any>(*getDomainForLot(), OEDomain.notIn("id", collectedLotIds))
        }
    }

    //endregion

    //region Loading

    /**
     * Below v11 the loaded warehouse hands the screen to the older layout; from v11 the line is
     * loaded once the warehouse is known.
     */
    fun loadWarehouse() {
        // The warehouse from the arguments is preferred, then the warehouse of the operation type.
        val warehouseId = screenArgs.warehouse?.id ?: screenArgs.stockPickingType.warehouse?.key
        // Without an id an Error state is collected instead, so LoadWarehouseStateCollector still
        // receives a state and the warehouse does not stay Loading.
        viewModelScope.launch {
            (warehouseId?.let { getWarehouseUseCase(it) } ?: flowOf(UiState.Error()))
                .collect(LoadWarehouseStateCollector(this@WarehouseTransferViewModel))
        }
    }

    /**
     * The products, locations and packages of the picking, or of the whole wave.
     */
    fun loadInitialStockPickingItems() {
        val waveId = screenArgs.waveId
        val pickingId = _picking.value?.id
        // A wave id wins over the picking: inside a wave the items of the whole batch load; with
        // neither, nothing is loaded.
        val flow = when {
            waveId != null -> getBatchInitialItemsDataUseCase(waveId)
            pickingId != null -> getInitialItemsDataUseCase(pickingId)
            else -> return
        }
        viewModelScope.launch {
            // Failures reach only the loading state; the collector sees successful data.
            collectUseCaseResult(flow, LoadInitialItemsCollector(this@WarehouseTransferViewModel))
        }
    }

    /**
     * Loads the line being edited and its move; [packOperationIdsToReload] are read fresh from the
     * server instead of the cache.
     */
    fun loadPackOperations(packOperationIdsToReload: List<ErpId>) {
        // Nothing loads before the picking is known.
        val pickingId = _picking.value?.id ?: return
        // The line data from before the load is captured here and handed to the flat mapper with
        // the new result.
        val currentTransferData = _transferProductData.value
        val completePackOperationIds = screenArgs.completePackOperationIds.orEmpty()
        viewModelScope.launch {
            // Each emission of the line load is flattened through LoadPackOperationsFlatMapper;
            // flatMapConcat finishes one inner flow before starting the next, so states reach the
            // collector in order.
            getPackOperationUseCase(
                pickingId,
                _packOperationIds.value.orEmpty(),
                completePackOperationIds,
                useReusablePackages(),
                packOperationIdsToReload
            )
                .flatMapConcat(
                    LoadPackOperationsFlatMapper(
                        this@WarehouseTransferViewModel,
                        pickingId,
                        completePackOperationIds,
                        currentTransferData
                    )
                )
                .collect(PackOperationsStateCollector(this@WarehouseTransferViewModel))
        }
    }

    // Collected directly instead of through collectUseCaseResult, so ReloadPackOperationCollector
    // receives every state itself and this method does not touch the loading state.
    fun reloadPackOperation(packOperationId: ErpId, product: ProductVariant) {
        viewModelScope.launch {
            reloadPackOperationUseCase(packOperationId)
                .collect(ReloadPackOperationCollector<Unit>(this@WarehouseTransferViewModel, product))
        }
    }

    fun reloadPicking() {
        val pickingId = _picking.value?.id ?: return
        viewModelScope.launch {
            // The loaded picking replaces the current one; a failed load leaves the old picking in
            // place.
            collectUseCaseResult(getPickingUseCase(pickingId)) { picking -> _picking.value = picking }
        }
    }

    fun loadCustomer(customerId: ErpId) {
        viewModelScope.launch {
            collectUseCaseResult(getCustomerUseCase(customerId), LoadCustomerCollector(this@WarehouseTransferViewModel))
        }
    }

    /**
     * The on-hand quantity of the product in the source location.
     */
    fun loadQuantsFromLocation() {
        // The scanned source location wins over the line's planned one, and the product data over
        // the line's product.
        val data = _transferProductData.value
        val locationId = data.sourceLocation?.id ?: packOperation?.location?.key ?: return
        val productId = data.productData?.id ?: packOperation?.product?.key ?: return
        viewModelScope.launch {
            // The snapshot taken before the request is passed on together with the result.
            collectUseCaseResult(
                loadQuantsFromLocationUseCase(locationId, productId),
                LoadQuantsFromLocationCollector(this@WarehouseTransferViewModel, data.transferData, data)
            )
        }
    }

    /**
     * Opens the line for the product or package the details screen matched to the scanned code,
     * once the line has loaded.
     */
    fun openLineByProductIdIfNeeded(scanSearchData: ScanSearchData?) {
        if (scanSearchData == null) return
        viewModelScope.launch {
            if (isTodoMode) _transferProductData.first { it.transferData != null }
            val product = scanSearchData.product
            val pack = scanSearchData.pack
            // A product takes precedence over a package when both are set.
            if (product != null) {
                applyProduct(ErpRecord(product))
            } else if (pack != null) {
                applySourcePackage(ErpRecord(pack))
            }
        }
    }

    /**
     * Clears the line of the previous transfer when a transfer started elsewhere is opened.
     */
    fun reset() {
        // Every flow goes back to the current arguments or its start value in one pass, with no
        // server call.
        _picking.value = screenArgs.picking
        _packageLevel.value = screenArgs.packageLevel
        _packOperationIds.value = screenArgs.packOperationIds
        _transferProductData.value = TransferProductData()
        _currentQty.value = 0f
        _qtyOnHandInLocation.value = null
        _needPutInPack.value = false
        _needMultiPackages.value = false
        _isSplitted.value = false
        _isScrapped.value = false
        _splittedLine.value = null
        _confirmedLine.set(null)
        _bestExpirationDate.value = null
        _bestBeforeDate.value = null
        _isGS1Code.value = false
        _isHIBCCode.value = false
        _isGS1QtyOrWeight.value = null
        _hibcQty.value = null
        // The plain fields outside the flows are cleared too, so a packaging or lot from the old
        // transfer is not reused.
        productPackaging = null
        lastGeneratedLot = null
        _noteLayoutWasClosed.value = screenArgs.noteLayoutWasClosed
        _productInfoLayoutWasClosed.value = screenArgs.productInfoLayoutWasClosed
        // Confirm flags are recomputed from the settings of the new arguments.
        setDefaultConfirmState()
    }

    /**
     * Every step the settings ask to confirm starts unconfirmed; the others count as done.
     */
    internal fun setDefaultConfirmState() {
        // Read once, so all six flags come from the same settings instance.
        val settings = settings
        // Example: with source-location confirmation on and destination confirmation off,
        // srcLocationWasConfirmed starts false and destLocationWasConfirmed true.
        _confirmState.value = ConfirmState(
            srcPackageWasConfirmed = !settings.isConfirmSourcePackage,
            srcContainerWasConfirmed = !settings.isConfirmSourcePackage,
            destPackageWasConfirmed = !settings.isConfirmDestinationPackage,
            destContainerWasConfirmed = !settings.isConfirmDestinationPackage,
            srcLocationWasConfirmed = !settings.isConfirmSourceLocation,
            destLocationWasConfirmed = !settings.isConfirmDestinationLocation,
        )
    }

    //endregion

    //region Product

    @JvmOverloads
    fun applyProduct(record: ErpRecord, weight: Float? = null, doNotApplyLot: Boolean = false) {
        // @JvmOverloads gives Java callers the shorter variants; doNotApplyLot arrives here as
        // withoutIncrement.
        applyProduct(ApplyProductOption.ByRecord(record), weight, doNotApplyLot)
    }

    // Looked up by id, with no weight and counting normally.
    fun applyProduct(productId: ErpId) {
        applyProduct(ApplyProductOption.ById(productId), null, false)
    }

    /**
     * [withoutIncrement] keeps the scan from counting, when the lot scan that found the product
     * counts on its own.
     */
    private fun applyProduct(option: ApplyProductOption, weight: Float?, withoutIncrement: Boolean) {
        // One snapshot feeds every parameter, so the product, lot and line sent belong to the same
        // state.
        val data = _transferProductData.value
        // currentLotId takes the lot record's id, else the key of the lot pair.
        val params = ApplyProductParams(
            applyProductOption = option,
            productData = data.productData,
            currentLotId = data.currentLot?.id ?: data.erpLotPair?.key,
            currentStockPicking = _picking.value,
            currentPackOperation = data.transferData?.packOperation,
            waveId = screenArgs.waveId,
            isAddNewItem = screenArgs.isAddNewItem,
            isTodoMode = isTodoMode,
            isSerialTracking = isSerialTracking(data),
            batchHasRepeatedProducts = screenArgs.batchHasRepeatedProducts,
            isBlindBatch = isBlindBatch(),
            weight = weight,
            gs1QtyOrWeight = _isGS1QtyOrWeight.value,
            hibcQty = _hibcQty.value,
            withoutIncrement = withoutIncrement,
            incrementByScanningLot = isIncrementByScanningLot(),
        )
        // A Firebase Performance trace spans the whole collection of the use case.
        val trace = FirebasePerformance.startTrace("WarehouseTransferViewModel.applyProduct")
        viewModelScope.launch {
            try {
                applyProductUseCase(params).collect(ApplyProductCollector(this@WarehouseTransferViewModel, trace))
            } finally {
                // Stopped in finally, so a failed or cancelled collection still ends the trace.
                trace.stop()
            }
        }
    }

    /**
     * A product packaging counts its quantity for its product; a packaging type without a product
     * is the package type the next put in pack uses.
     */
    fun applyProductPackage(
        packaging: ProductPackaging,
        barcode: String,
        isConfirmEnabled: Boolean,
        isDoneLot: Boolean,
        playSound: Runnable?
    ) {
        // A packaging without a product is either a package type or unusable.
        val productId = packaging.product?.key
        if (productId == null) {
            if (packaging.isPackageType) {
                // Remembered for putInPackOnFinish before put in pack starts, so the new package
                // gets this type.
                productPackaging = packaging
                putInPack(isConfirmEnabled, isDoneLot)
            } else {
                // Neither a product packaging nor a package type: the barcode is reported as not
                // found.
                viewModelScope.launch {
                    _warehouseTransferScreenAction.emit(
                        WarehouseTransferScreenAction.ShowWrongScan(
                            R.string.toast_format_no_items_found_for_barcode, listOf(barcode)
                        )
                    )
                }
            }
            return
        }
        // The product is loaded in the context of the picking when one is known; playSound is
        // handed to the collector.
        val pickingId = _picking.value?.id
        viewModelScope.launch {
            collectUseCaseResult(
                getProductUseCase(pickingId, productId),
                ApplyProductPackageCollector(this@WarehouseTransferViewModel, packaging, playSound)
            )
        }
    }

    /**
     * A product scanned while no line is open chooses the line; each result reaches the screen
     * through the loading state or an action.
     */
    internal suspend fun processProduct(processProductResult: ProcessProductResult) {
        when (processProductResult) {
            // Only the product is cleared; lot and serial data stay.
            ProcessProductResult.ToClearProductData ->
                update(_transferProductData) { it.copy(productData = null) }

            // The product and both lot fields are cleared together.
            ProcessProductResult.ToClearProductDataWithLot ->
                update(_transferProductData) { it.copy(productData = null, currentLot = null, erpLotPair = null) }

            is ProcessProductResult.ToProcessPackOperationsWithPicking -> {
                // The picking holding the lines becomes the current one before they open.
                _picking.value = processProductResult.picking
                processPackOperations(
                    processProductResult.packOperations,
                    processProductResult.record,
                    processProductResult.weight
                )
            }

            is ProcessProductResult.ToProcessPackOperations -> processPackOperations(
                processProductResult.packOperations,
                processProductResult.record,
                processProductResult.weight
            )

            is ProcessProductResult.ToChoosePackOperation -> {
                // Several candidate lines: the user picks one from labels joined from picking,
                // location and lot names, missing parts skipped.
                val operations = processProductResult.resultOperations
                // The callback ignores an index outside the list and starts processProductPicking
                // in a new coroutine, since the dialog answers after this method returned.
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowChooseOperationDialog(
                        operations.map { operation ->
                            listOfNotNull(operation.picking?.value, operation.location?.value, operation.lot?.value)
                                .joinToString(" / ")
                        }
                    ) { index ->
                        operations.getOrNull(index)?.let { operation ->
                            viewModelScope.launch { processProductPicking(operation, processProductResult) }
                        }
                    }
                )
            }
        }
    }

    /**
     * Opens the first of [packOperations] as the line for the scanned [record]: its move is loaded
     * and the scan counts once, or by its weight.
     */
    internal suspend fun processPackOperations(
        packOperations: List<PackOperation>,
        record: ErpRecord,
        weight: Float? = null
    ) {
        // An empty list opens nothing.
        val packOperation = packOperations.firstOrNull() ?: return
        // The line's own picking wins over the current one.
        val pickingId = packOperation.picking?.key ?: _picking.value?.id ?: return
        val currentTransferData = _transferProductData.value
        // Set on the record when the product was counted through its package.
        val incrementedByPackage = record.getBooleanValue(INCREMENTED_BY_PACKAGE)
        val increment = Ref.IntRef().apply {
            // Example: a plain scan gives 1; a scan with a weight, or of a tracked product while
            // lot scans count, gives 0, leaving the count to the weight or the lot.
            element = if (weight == null && !(ProductVariant(record).isProductTracking && isIncrementByScanningLot())) 1 else 0
        }
        // Mutable Ref holders are handed to PackOperationCollector instead of plain values.
        val initialNumPadValue = Ref.ObjectRef<Float?>().apply { element = weight }
        val packOperationsRef = Ref.ObjectRef<List<PackOperation>>().apply { element = packOperations }
        // The request carries the settings read now, so a settings change during the load does not
        // alter it.
        collectUseCaseResult(
            getStockMoveUseCase(
                pickingId = pickingId,
                packOperation = packOperation,
                packOperations = packOperations,
                completePackOperationIds = screenArgs.completePackOperationIds.orEmpty(),
                isTodoMode = isTodoMode,
                isConfirmProduct = isConfirmProduct,
                isAutoCompleteQty = isAutocompleteQty,
                isGS1Code = _isGS1Code.value,
                isApplyDefaultLots = isApplyDefaultLots,
                isTrackingOptionsEnable = isTrackingOptionsEnable,
                productIncrementedByPackage = incrementedByPackage,
                weight = weight,
                product = record,
                isGroupLines = screenArgs.isGroupLine,
                scanSourceLocationOnce = isScanSourceLocationOnce,
            ),
            PackOperationCollector<Unit>(
                packOperation,
                packOperationsRef,
                currentTransferData,
                packOperation.sourcePackage?.let { StockQuantPackage(it) },
                packOperation.destinationPackage?.let { StockQuantPackage(it) },
                packOperation.containerId?.let { StockQuantPackage(it) },
                record,
                currentTransferData.collectedSerialNumber.orEmpty(),
                this,
                increment,
                initialNumPadValue
            )
        )
    }

    /**
     * The starting value of the num pad once a line has loaded.
     */
    internal suspend fun processPostLoadUomOption(postLoadUomOption: PostLoadUomOption) {
        when (postLoadUomOption) {
            is PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsConfirmProductAndNotIsSerialTracking ->
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.SetInitialNumPadValue(postLoadUomOption.initialNumPadValue)
                )

            is PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsProductNotIncrementedByPackage ->
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.SetInitialNumPadValue(postLoadUomOption.initialNumPadValue)
                )

            is PostLoadUomOption.NotTodoModeOrNotConfirmProduct.IsSerialTracking ->
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.SetConfirmListenerForTrackingProducts)

            is PostLoadUomOption.NotTodoModeOrNotConfirmProduct.None -> Unit

            is PostLoadUomOption.TodoModeAndNotConfirmProduct ->
                update(_transferProductData) { it.copy(productData = postLoadUomOption.productData) }
        }
    }

    //endregion

    //region Lots and serials

    fun applyProductLot(lot: ErpRecord, manualInput: Boolean) {
        val data = _transferProductData.value
        // No warehouse, no request: a lot cannot be applied before a warehouse is known.
        val warehouseId = warehouseValue?.id ?: return
        // Traced like applyProduct and stopped in finally.
        val trace = FirebasePerformance.startTrace("WarehouseTransferViewModel.applyProductLot")
        viewModelScope.launch {
            try {
                collectUseCaseResult(
                    applyProductLotUseCase(
                        lot = lot,
                        currentCollectedSerialNumber = data.collectedSerialNumber.orEmpty(),
                        packOperations = data.transferData?.packOperations.orEmpty(),
                        completePackOperations = data.transferData?.completePackOperations.orEmpty(),
                        productData = data.productData,
                        pickingId = _picking.value?.id,
                        warehouseId = warehouseId,
                        allowLotCreate = isAllowLotCreate(),
                        isAddNewItem = screenArgs.isAddNewItem,
                        isSerialTracking = isSerialTracking(data),
                        isApplyDefaultLots = isApplyDefaultLots,
                        sourceLocationWasChanged = sourceLocationWasChanged(data)
                    ),
                    ApplyProductLotCollector(this@WarehouseTransferViewModel, manualInput, trace)
                )
            } finally {
                trace.stop()
            }
        }
    }

    /**
     * A serial record from a GS1 code replaces creating one, when it belongs to the product.
     */
    fun updateLot(lot: StockProductionLot): Boolean {
        val product = productData
        // Refused only when both products are known and differ; a lot without a product is
        // accepted.
        if (product != null && lot.product != null && !ValueHelper.eq(product, lot.product)) return false
        applyProductLot(lot, false)
        return true
    }

    fun updateErpLotPair(erpLotPair: ErpIdPair?) {
        update(_transferProductData) {
            // Clearing the pair also clears the lot record; setting a pair keeps it.
            it.copy(erpLotPair = erpLotPair, currentLot = if (erpLotPair == null) null else it.currentLot)
        }
    }

    /**
     * A lot typed in, or scanned with nothing to confirm, is created at once.
     */
    fun needsNewLotConfirmation(suggestedLot: String?): Boolean = suggestedLot.isNullOrEmpty()

    /**
     * Creates a lot named [name] (or named by the server when null); [actionName] is the scanned
     * barcode whose camera search result is reset once the lot exists.
     */
    fun generateLot(actionName: String?, name: String?) {
        // Product data and picking are captured before the request.
        val data = _transferProductData.value
        val picking = _picking.value
        viewModelScope.launch {
            collectUseCaseResult(
                generateLotUseCase(
                    name,
                    data.productData,
                    picking,
                    picking?.companyId?.key,
                    data.transferData?.packOperation,
                    _bestBeforeDate.value,
                    _bestExpirationDate.value,
                    _currentQty.value
                )
            ) { lotId ->
                val lot = ErpIdPair(lotId, name)
                // Held for addNewSerial(), which adds it to the collected serials.
                lastGeneratedLot = lot
                // A lot created for a serial line is not applied to the line here; it waits in
                // lastGeneratedLot.
                if (!isSerialTracking()) {
                    update(_transferProductData) { it.copy(erpLotPair = lot) }
                    // the new lot is stored, so it counts as given, as a scanned one does
                    _confirmState.update { it.copy(isLotConfirmed = true) }
                }
                // The id then reaches GenerateLotCollector with the scanned barcode, within the
                // same collection.
                GenerateLotCollector(this@WarehouseTransferViewModel, actionName).emit(lotId)
            }
        }
    }

    /**
     * Confirm of the line: a default lot the settings ask for is created first, serials of a new
     * item are generated first, then the line is confirmed.
     */
    fun checkGenerateLot(activity: AppCompatActivity, isConfirmEnabled: Boolean, isDoneLot: Boolean) {
        // Values captured first, so the coroutines below act on the state at the click.
        val data = _transferProductData.value
        val quantity = _currentQty.value
        val productData = data.productData
        val picking = _picking.value
        when {
            // First case: default lots wanted, lot-tracked line, no lot applied, lot creation
            // allowed and not a delivery step; the server names the lot.
            isApplyDefaultLots && isLotTracking(data) && data.erpLotPair == null && data.currentLot == null &&
                isAllowLotCreate() && !isDeliveryStep() -> viewModelScope.launch {
                // New items go on to be added with the lot; existing lines go on to be confirmed.
                val collector = if (screenArgs.isAddNewItem) {
                    CheckGenerateLotIdCollector(this@WarehouseTransferViewModel, activity, quantity, isConfirmEnabled, isDoneLot)
                } else {
                    CheckGenerateLotPerformTransferCollector(this@WarehouseTransferViewModel, isConfirmEnabled, isDoneLot, quantity)
                }
                collectUseCaseResult(
                    generateLotUseCase(
                        null, productData, picking, picking?.companyId?.key, data.transferData?.packOperation,
                        _bestBeforeDate.value, _bestExpirationDate.value, quantity
                    )
                ) { lotId ->
                    update(_transferProductData) { it.copy(erpLotPair = ErpIdPair(lotId, null)) }
                    // The pair is stored before the collector runs, so the next step sees the lot.
                    collector.emit(lotId)
                }
            }

            // A new serial-tracked item with default lots has its serials generated first by the
            // three-argument checkGenerateLot.
            screenArgs.isAddNewItem && productData != null && isSerialTracking(data) && isApplyDefaultLots ->
                viewModelScope.launch { checkGenerateLot(productData, quantity, activity) }

            // Any other new item is added as is.
            screenArgs.isAddNewItem -> confirmAddNewProduct(activity, quantity)

            else -> performTransfer(isConfirmEnabled, isDoneLot, quantity)
        }
    }

    private fun sourceLocationWasChanged(data: TransferProductData): Boolean {
        // No planned source or no chosen source counts as unchanged.
        val planned = data.transferData?.packOperation?.location?.key ?: return false
        val current = data.sourceLocation?.id ?: return false
        // Compares ids: scanning another location than the planned one makes this true.
        return planned != current
    }

    //endregion

    //region Locations

    fun applySource(record: ErpRecord) {
        // Values captured before the launch; the trace lasts until the collection ends.
        val data = _transferProductData.value
        val trace = FirebasePerformance.startTrace("WarehouseTransferViewModel.applySource")
        viewModelScope.launch {
            try {
                collectUseCaseResult(
                    applySourceUseCase(
                        record,
                        data.transferData?.packOperation,
                        data.sourceLocation,
                        data.productData,
                        _packageLevel.value,
                        screenArgs.isAddNewItem,
                        isChangeSourceLocation(),
                        isAllowMoveUnavailableQuantity()
                    ),
                    ApplySourceCollector(this@WarehouseTransferViewModel, trace)
                )
            } finally {
                trace.stop()
            }
        }
    }

    fun applyDestination(record: ErpRecord, isDoneLot: Boolean) {
        val data = _transferProductData.value
        // Read once, so the four flags taken from it come from one instance.
        val settings = settings
        val trace = FirebasePerformance.startTrace("WarehouseTransferViewModel.applyDestination")
        viewModelScope.launch {
            try {
                collectUseCaseResult(
                    applyDestinationUseCase(
                        record,
                        _picking.value,
                        data.transferData?.packOperation,
                        data.destinationLocation,
                        _packageLevel.value,
                        data.transferData?.completePackOperations.orEmpty(),
                        screenArgs.isClusterPicking,
                        settings.isMultipleBoxesForOneTransfer,
                        useReusablePackages(),
                        settings.isAllowChangeOfDestination,
                        settings.isAddBoxesBeforeCluster,
                        settings.isAutomaticallyReceiveLine
                    ),
                    ApplyDestinationCollector(this@WarehouseTransferViewModel, isDoneLot, trace)
                )
            } finally {
                trace.stop()
            }
        }
    }

    /**
     * In cluster picking the box chosen for the picking applies to its other open lines too.
     */
    internal fun loadNotCompletePackOperations(destination: ErpRecord) {
        // Needs a picking; the other lines' state goes through
        // LoadNotCompletePackOperationsCollector.
        val picking = _picking.value ?: return
        val data = _transferProductData.value
        viewModelScope.launch {
            collectUseCaseResult(
                loadNotCompletePackOperationsUseCase(
                    destination,
                    data.destinationLocation,
                    data.transferData?.packOperation,
                    picking,
                    settings.isMultipleBoxesForOneTransfer
                ),
                LoadNotCompletePackOperationsCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    /**
     * The destination scanned once for the last line is written to all lines, then the line
     * finishes as skipped and the location is shown.
     */
    fun updateDestinationLocation(location: ErpRecord) {
        // The destination package id is read now, so the package at the time of the call is the
        // one sent with the location.
        val pickingId = _picking.value?.id ?: return
        val destinationPackageId = destinationPackage?.id
        viewModelScope.launch {
            // A location without a display name hands an empty label to the collector.
            collectUseCaseResult(
                updateDestinationLocationUseCase(
                    location.id,
                    pickingId,
                    isScanDestinationOnce(),
                    screenArgs.isLastLine,
                    screenArgs.completePackOperationIds.orEmpty(),
                    destinationPackageId
                ),
                ApplyDestinationLocationCollector(this@WarehouseTransferViewModel, location.displayName ?: "")
            )
        }
    }

    /**
     * The locations holding the product; the user picks one as destination (putaway) or source.
     */
    fun searchAvailableFromQuants() {
        val product = productData ?: return
        val pickingId = _picking.value?.id ?: return
        // The picking's company wins over the warehouse's; without either nothing is searched.
        val companyId = _picking.value?.companyId?.key ?: warehouseValue?.companyId?.key ?: return
        // The warehouse view location, the short-name preference and the input and internal zone
        // flags are passed along with the product.
        viewModelScope.launch {
            collectUseCaseResult(
                searchAvailableFromQuantsUseCase(
                    pickingId,
                    product,
                    companyId,
                    warehouseValue?.viewLocationId?.key,
                    ErpPreference.showShortLocationName(application),
                    isInputZone(),
                    isInternalZone()
                ),
                AvailableQuantsCollector(this@WarehouseTransferViewModel, product)
            )
        }
    }

    /**
     * The quant's location becomes the source, with its lot, package and owner.
     */
    fun searchQuantsForLocation(quant: StockQuantity) {
        // The product comes from product data, else from the line; with neither, or with a quant
        // lacking a location, nothing is searched.
        val product = productData?.let { ErpIdPair(it) } ?: packOperation?.product ?: return
        val location = quant.location ?: return
        viewModelScope.launch {
            // The chosen quant goes to the collector together with the result.
            collectUseCaseResult(
                searchQuantsForLocationUseCase(product, ErpRecord(location), isAllowMoveUnavailableQuantity()),
                QuantSourceLocationCollector(quant, this@WarehouseTransferViewModel)
            )
        }
    }

    //endregion

    //region Packages

    fun applySourcePackage(record: ErpRecord) {
        // The current line and source package are captured before the request.
        val data = _transferProductData.value
        viewModelScope.launch {
            collectUseCaseResult(
                applySourcePackageUseCase(
                    record,
                    data.transferData?.packOperation,
                    data.sourcePackage,
                    _picking.value?.id,
                    screenArgs.waveId,
                    screenArgs.isAddNewItem,
                    isConfirmDestinationLocation(),
                    settings.isConfirmSourcePackage,
                    showEntirePackages()
                ),
                ApplySourcePackageCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    // From v19 a warehouse setting decides; before that the operation type's own flag does.
    private fun showEntirePackages(): Boolean = if (warehouseVersionProvider.isV19andHigher) {
        settings.isVentorEntirePackage
    } else {
        screenArgs.stockPickingType.isShowEntirePackages
    }

    internal suspend fun onSourcePackageApplied(result: ApplySourcePackageResult) {
        when (result) {
            is ApplySourcePackageResult.UpdateSourcePackage -> {
                update(_transferProductData) {
                    // The container is the package's outermost container, replacing any earlier
                    // one.
                    it.copy(sourcePackage = result.sourcePackage, sourceContainer = result.sourcePackage.outermostContainer)
                }
                _confirmState.update { it.copy(srcPackageWasConfirmed = true) }
                // Tells the screen to expect the next barcode.
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
            }

            is ApplySourcePackageResult.SetPackageLevel -> {
                // A picking returned with the level replaces the current one; null keeps it.
                result.stockPicking?.let { _picking.value = it }
                _packageLevel.value = result.packageLevel
                // Source package and location come from the level; the destination is kept when
                // the level has none.
                update(_transferProductData) {
                    it.copy(
                        sourcePackage = result.sourcePackage,
                        sourceLocation = result.sourceLocation,
                        destinationLocation = result.destinationLocation ?: it.destinationLocation
                    )
                }
                // Scanning the level confirms both its package and its location.
                _confirmState.update { it.copy(srcPackageWasConfirmed = true, srcLocationWasConfirmed = true) }
                // A whole package counts as one unit on the num pad.
                _currentQty.value = 1f
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
            }

            is ApplySourcePackageResult.ProcessPackOperation -> {
                // The package is stored before the line opens, so the line is processed with it.
                update(_transferProductData) { it.copy(sourcePackage = result.sourcePackage) }
                _confirmState.update { it.copy(srcPackageWasConfirmed = true) }
                processPackOperations(listOf(result.packOperation), result.product)
            }
        }
    }

    /**
     * The source container is confirmed when the one the line expects is chosen.
     */
    fun applySourceContainer(record: ErpRecord) {
        // No expected container means any scan is accepted.
        val expected = sourceContainer
        if (expected != null && !ValueHelper.eq(expected, record)) {
            viewModelScope.launch {
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ShowWrongScan(R.string.toast_invalid_package))
            }
            return
        }
        // The scanned record replaces the container even when none was expected.
        update(_transferProductData) { it.copy(sourceContainer = StockQuantPackage(record)) }
        _confirmState.update { it.copy(srcContainerWasConfirmed = true) }
    }

    /**
     * While the source package row shows, the unconfirmed source package scanned again confirms
     * it; any other package goes to the destination.
     */
    @JvmOverloads
    fun applyDestinationPackage(record: ErpRecord, isSourcePackageVisible: Boolean = false) {
        val data = _transferProductData.value
        // Example: source package P shows and is unconfirmed; scanning P confirms it as source
        // instead of making it the destination.
        if (isSourcePackageVisible && !_confirmState.value.srcPackageWasConfirmed &&
            data.sourcePackage != null && ValueHelper.eq(data.sourcePackage, record)
        ) {
            applySourcePackage(record)
            return
        }
        val trace = FirebasePerformance.startTrace("WarehouseTransferViewModel.applyDestinationPackage")
        viewModelScope.launch {
            try {
                collectUseCaseResult(
                    applyDestinationPackageUseCase(
                        record,
                        data.transferData?.packOperation,
                        data.transferData?.defaultDestinationPackage,
                        data.transferData?.completePackOperations.orEmpty(),
                        _picking.value?.id,
                        useReusablePackages(),
                        settings.isMultipleBoxesForOneTransfer
                    ),
                    ApplyDestinationPackageCollector(this@WarehouseTransferViewModel, trace)
                )
            } finally {
                trace.stop()
            }
        }
    }

    /**
     * With containers, the container holding the package is looked up; scans wait meanwhile.
     */
    internal fun onDestinationPackageApplied(destinationPackage: StockQuantPackage) {
        // Stored and confirmed at once; the container lookup below only adds to it.
        update(_transferProductData) { it.copy(destinationPackage = destinationPackage) }
        _confirmState.update { it.copy(destPackageWasConfirmed = true) }
        // A package without id, or no container support, stops here.
        val packageId = destinationPackage.id ?: return
        if (!PackOperation.isContainerSupported()) return
        viewModelScope.launch {
            _destinationPackageChainLoading.value = true
            try {
                // A null from getOrNull leaves the container data unchanged.
                getDestinationPackageChainUseCase(packageId).getOrNull()?.let { updateDestinationContainerData(it) }
            } finally {
                // finally clears the flag even on failure or cancellation.
                _destinationPackageChainLoading.value = false
            }
        }
    }

    // Sets the package without confirming it, unlike onDestinationPackageApplied.
    fun updateDestinationPackage(destinationPackage: StockQuantPackage?) {
        update(_transferProductData) { it.copy(destinationPackage = destinationPackage) }
    }

    // The name is the scanned barcode when called from tryCreatePackage; the type is handed to the
    // collector.
    fun createNewPackage(name: String, typeOfPackage: TypeOfPackage) {
        viewModelScope.launch {
            collectUseCaseResult(
                createNewPackageUseCase(name),
                WarehouseTransferViewModelCreateNewPackageCollector(typeOfPackage, this@WarehouseTransferViewModel)
            )
        }
    }

    /**
     * An unknown barcode becomes a new destination package when packages may be created and the
     * line is not waiting for a lot or serial.
     */
    fun tryCreatePackage(barcode: String, isDestinationPackageEnabled: Boolean): Boolean {
        // Both package creation and the destination-package row must be on.
        if (!isAllowCreatePackage() || !isDestinationPackageEnabled) return false
        // Example: a lot-tracked line without a lot pair refuses, and false is returned to the
        // caller.
        if (isWaitScanNewSerialNumber() || (isLotTracking && getErpLotPair() == null)) return false
        createNewPackage(barcode, TypeOfPackage.DEST)
        return true
    }

    /**
     * Deletes the destination package, and its use on the line when there is one.
     */
    fun deletePackage() {
        // Nothing to delete without a destination package id.
        val packageId = destinationPackage?.id ?: return
        val packOperationId = packOperation?.id
        viewModelScope.launch {
            collectUseCaseResult(
                if (packOperationId != null) deletePackageUseCase(packageId, packOperationId) else deletePackageUseCase(packageId),
                WarehouseTransferViewModelDeletePackageCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    fun applyDestinationContainer(record: ErpRecord) {
        // false keeps the current container in place.
        setDestinationContainer(record, false)
    }

    fun updateDestinationContainer(record: ErpRecord) {
        // true asks DestinationContainerBlock to replace the current container.
        setDestinationContainer(record, true)
    }

    private fun setDestinationContainer(record: ErpRecord, replaceCurrentContainer: Boolean) {
        // Needs a picking and a container id.
        val pickingId = _picking.value?.id ?: return
        val containerId = record.id ?: return
        val data = _transferProductData.value
        viewModelScope.launch {
            // The old container id and the destination package id go along with the ids of the
            // line's move lines.
            DestinationContainerBlock(
                replaceCurrentContainer,
                data.destinationContainer?.id,
                this@WarehouseTransferViewModel,
                pickingId,
                linePackOperationIds(),
                containerId,
                data.destinationPackage?.id,
            )()
        }
    }

    /**
     * Takes the destination container off the line's package.
     */
    fun clearDestinationContainer() {
        val pickingId = _picking.value?.id ?: return
        val containerId = destinationContainer?.id ?: return
        viewModelScope.launch {
            // Applies to all move lines of the line.
            collectUseCaseResult(
                destinationContainerUseCase.clear(pickingId, linePackOperationIds(), containerId),
                DestinationContainerDropCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    fun deleteDestinationContainer() {
        val pickingId = _picking.value?.id ?: return
        val containerId = destinationContainer?.id ?: return
        viewModelScope.launch {
            collectUseCaseResult(
                destinationContainerUseCase.delete(pickingId, linePackOperationIds(), containerId),
                WarehouseTransferViewModelDeleteDestinationContainerCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    // The grouped line ids when there are any, else the line's own id; when a line is open the
    // result never falls back to the arguments, even if it is empty.
    private fun linePackOperationIds(): List<ErpId> =
        packOperation?.let { operation ->
            operation.packOperationsOdoo11?.mapNotNull { it.id }?.takeIf { it.isNotEmpty() } ?: listOfNotNull(operation.id)
        } ?: _packOperationIds.value.orEmpty()

    // A null package keeps the current one, while the container is taken as given, null included.
    internal fun updateDestinationContainerData(data: DestinationContainerData) {
        update(_transferProductData) {
            it.copy(
                destinationPackage = data.destinationPackage ?: it.destinationPackage,
                destinationContainer = data.destinationContainer
            )
        }
    }

    internal fun confirmDestinationPackageAndContainer() {
        // Marks both destination steps done in one update.
        _confirmState.update { it.copy(destPackageWasConfirmed = true, destContainerWasConfirmed = true) }
    }

    // Same merge as updateDestinationContainerData, and the container then counts as confirmed.
    internal fun onDestinationContainerDropped(data: DestinationContainerData) {
        update(_transferProductData) {
            it.copy(
                destinationPackage = data.destinationPackage ?: it.destinationPackage,
                destinationContainer = data.destinationContainer
            )
        }
        _confirmState.update { it.copy(destContainerWasConfirmed = true) }
    }

    //endregion

    //region Owner, notes, packages and results

    /**
     * [replace] is set for an owner the user chose; the picking's assigned owner only fills an
     * empty one.
     */
    fun updateCustomer(customer: Customer?, replace: Boolean) {
        // Runs on the whole product data, so the check and the write happen in one atomic update.
        update(_transferProductData) { data ->
            val transferData = data.transferData ?: return@update data
            // Example: the picking's owner loaded with replace false leaves an owner already
            // chosen untouched; without line data nothing changes.
            if (!replace && transferData.customer != null) return@update data
            data.copy(transferData = transferData.copy(customer = customer))
        }
    }

    fun updatePackOperation(packOperation: PackOperation?) {
        // A null line is ignored rather than clearing the current one.
        if (packOperation == null) return
        update(_transferProductData) { it.copy(transferData = it.transferData?.copy(packOperation = packOperation)) }
    }

    fun updateStockNote(note: String) {
        val pickingId = _picking.value?.id ?: return
        viewModelScope.launch {
            // The collector receives the note text together with the result.
            collectUseCaseResult(
                updateStockNoteUseCase(pickingId, note),
                WarehouseTransferViewModelUpdateStockNoteCollector(this@WarehouseTransferViewModel, note)
            )
        }
    }

    fun closeNote() {
        // Closing lasts for the life of the view model; reset() restores the argument value.
        _noteLayoutWasClosed.value = true
    }

    fun closeProductInfo() {
        _productInfoLayoutWasClosed.value = true
    }

    fun reservationInfoOpened() {
        _reservationInfoOpened.value = true
    }

    fun setNeedMultiPackages() {
        _needMultiPackages.value = true
    }

    fun showToast(text: String) {
        viewModelScope.launch {
            // The text is shown through the apply_format string.
            _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ShowToast(R.string.apply_format, listOf(text)))
        }
    }

    fun openSettingsDialog() {
        // Needs a warehouse, loaded or from the arguments.
        val warehouse = warehouseValue ?: return
        viewModelScope.launch {
            _warehouseTransferActivityAction.emit(
                WarehouseTransferActivityAction.OpenSettingDialog(warehouse, screenArgs.stockPickingType)
            )
        }
    }

    fun analyticsEvent(eventName: String) {
        // Receiving waves log as batch transfer events; everything else as picking transfer
        // events.
        if (screenArgs.isReceivingWave) {
            Events.eventBatchTransfer(eventName)
        } else {
            Events.eventPickingTransfer(eventName)
        }
    }

    /**
     * The SSCC of a GS1 code is the package the goods go in.
     */
    fun processGS1Package(wrapper: BaseScannerFragment.GS1BarcodeWrapper) {
        // Nothing happens when the code has no package or the package has no record.
        wrapper.getPackage()?.record?.let { applyDestinationPackage(it) }
    }

    //endregion

    //region Confirm

    /**
     * Put in pack confirms the line first; the package is made when the line finishes.
     */
    fun putInPack(isConfirmEnabled: Boolean, isDoneLot: Boolean) {
        // The Team Mode check runs first; a refusal shows as an error loading state and nothing is
        // confirmed.
        if (teamModeBlocksPutInPack(_picking.value)) {
            _loadingState.value = LoadingState.Error(R.string.team_mode_put_in_pack_unavailable)
            return
        }
        viewModelScope.launch {
            // The caller's flag or the confirm button decides; the button state is built fresh
            // from current values.
            if (isConfirmEnabled || currentConfirmButtonState.confirmEnabled(isDoneLot)) {
                // Set before the line is confirmed; putInPackOnFinish clears it once packing
                // succeeds.
                _needPutInPack.value = true
                putInPackConfirm()
            } else {
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(R.string.cannot_apply_zero_items)
                )
            }
        }
    }

    /**
     * Packs the picking's done lines, gives the new package the chosen package type and the
     * line's destination, then hands the finished line back. A cancelled pack is unpacked again.
     */
    fun putInPackOnFinish(activity: AppCompatActivity, intent: Intent) {
        // Needs a picking; the other values are captured now, before packing starts.
        val pickingId = _picking.value?.id ?: return
        val packaging = productPackaging
        val packOperationId = packOperation?.id
        val plannedDestinationId = packOperation?.destination?.key
        val destinationId = destinationLocation?.id
        // The follow-up write is chosen before packing, but its flow runs only after a successful
        // pack.
        val destinationFlow: Flow<UiState<ErpId?>> = when {
            // From v15 a chosen package type is written to the line, and then the destination is
            // not written even if it changed.
            packOperationId != null && packaging != null && ErpService.getInstance().isV15AndHigher() ->
                updatePackOperationDestPackageTypeUseCase(packOperationId, packaging.id)

            // Otherwise the destination is written only when it differs from the planned one.
            packOperationId != null && destinationId != null && destinationId != plannedDestinationId ->
                updatePackOperationDestinationLocationUseCase(packOperationId, destinationId)

            else -> flowOf(UiState.Success(null))
        }
        // Merges the pack result with the write result; the merged state is what the collect block
        // sees.
        val combiner = WarehouseTransferViewModelUpdateDestinationAfterPutInPack()
        viewModelScope.launch {
            // Packs through the stock.picking model with the scanned package type, if any.
            putInPackUseCase(activity, "stock.picking", pickingId, packaging)
                .flatMapConcat { state ->
                    if (state is UiState.Success) destinationFlow.map { combiner(state, it) } else flowOf(state)
                }
                .collect { state ->
                    _loadingState.emit(state.asLoadingState())
                    // Any Success ends the waiting for put in pack, whatever its result.
                    if (state is UiState.Success<*>) {
                        _needPutInPack.value = false
                        // A cancelled pack is unpacked again; any other result finishes the screen
                        // with the intent.
                        when (val result = state.value) {
                            is PutInPackResult.Canceled -> unpack(result.packId)
                            else -> _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishAfterPutInPack(intent))
                        }
                    }
                }
        }
    }

    // The picking id may be null; the unpack reports through the loading state like every use
    // case.
    private suspend fun unpack(packId: ErpId) {
        collectUseCaseResult(
            unpackPackageUseCase(packId, _picking.value?.id),
            WarehouseTransferViewModelUnpackCollector(this)
        )
    }

    /**
     * Resets the line's quantity on the server and reloads it.
     */
    internal fun resetQty() {
        // Captured before launching, so the reload targets the line that was reset.
        val packOperation = packOperation ?: return
        viewModelScope.launch {
            // MutableStateFlow is itself a FlowCollector, so each state of the reset goes straight
            // into the loading state.
            ResetQtyLoadingStateFlow(resetQtyUseCase.invoke(packOperation)).collect(_loadingState)
            // Runs only after the reset flow completes, and reads the line fresh from the server.
            packOperation.id?.let { loadPackOperations(listOf(it)) }
        }
    }

    fun finishAfterMultiplePackages(intent: Intent) {
        // Returns to the picking details with the picking and the intent; nothing is sent to the
        // server.
        val picking = _picking.value ?: return
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ReturnToStockPickingDetailsAfterMultiPackages(
                    screenArgs.stockPickingType, picking, null, intent
                )
            )
        }
    }

    fun onMultiPackagesClick(isConfirmEnabled: Boolean, isDoneLot: Boolean) {
        val pickingId = _picking.value?.id
        val packOperation = packOperation
        val moveId = packOperation?.moveId?.key
        val moveLineId = packOperation?.id
        viewModelScope.launch {
            // All three ids must be known and the line confirmable; otherwise the zero-items
            // snackbar shows.
            if (pickingId != null && moveId != null && moveLineId != null &&
                (isConfirmEnabled || currentConfirmButtonState.confirmEnabled(isDoneLot))
            ) {
                // The dialog gets the num pad count converted to the line's unit.
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.OpenMultiPackagesDialogFragment(
                        MultiPackageDialogData(
                            pickingId,
                            moveId,
                            moveLineId,
                            fromCurrentUomToPackOperationUom(_currentQty.value, transferDataValue)
                        )
                    )
                )
            } else {
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(R.string.cannot_apply_zero_items)
                )
            }
        }
    }

    /**
     * Quality checks of the line's product open first; confirming them confirms the line again.
     * Emits true when the checks were opened.
     */
    private fun qualityChecksOpened(): Flow<Boolean> = flow {
        // The product comes from product data, else from the line.
        val pickingId = _picking.value?.id
        val productId = productData?.id ?: packOperation?.product?.key
        // Without a picking, a product or the per-line quality check setting, the flow emits false
        // and ends.
        if (pickingId == null || productId == null || !settings.isQualityCheckPerProductLine) {
            emit(false)
            return@flow
        }
        // The outer flow's collector, captured so the use case collector below can emit into it.
        val opened = this
        collectUseCaseResult(getAvailableQualityCheckIdsUseCase(pickingId, productId)) { ids ->
            if (ids.isNotEmpty()) {
                // The checks open before true is emitted.
                ShowQualityChecksAction(this@WarehouseTransferViewModel, pickingId, productId)()
                opened.emit(true)
            } else {
                // No checks for the product: false is emitted.
                opened.emit(false)
            }
        }
    }

    fun performTransfer(isConfirmEnabled: Boolean, isDoneLot: Boolean, quantity: Float) {
        viewModelScope.launch {
            // Refused with a snackbar when neither the caller nor the confirm button allows
            // confirming.
            if (!isConfirmEnabled && !currentConfirmButtonState.confirmEnabled(isDoneLot)) {
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(R.string.cannot_apply_zero_items)
                )
                return@launch
            }
            // Converted to the line's unit once, before the quality check lookup.
            val packOperationQuantity = fromCurrentUomToPackOperationUom(quantity, transferDataValue)
            // PerformTransferCollector receives whether quality checks opened.
            qualityChecksOpened().collect(PerformTransferCollector(this@WarehouseTransferViewModel, packOperationQuantity))
        }
    }

    fun performTransferForTrackingProducts(activity: Activity) {
        viewModelScope.launch {
            // The same quality check step, then the tracking collector with the activity.
            qualityChecksOpened().collect(PerformTrackingTransferCollector(this@WarehouseTransferViewModel, activity))
        }
    }

    /**
     * Writes the line with [quantity] and the scanned locations, packages, owner and lot.
     */
    internal fun confirmProduct(quantity: Float) {
        // All values come from one snapshot; a missing line, picking or location stops the confirm
        // without a message.
        val data = _transferProductData.value
        val transferData = data.transferData ?: return
        val packOperation = transferData.packOperation ?: return
        val pickingId = _picking.value?.id ?: return
        // The scanned source wins over the planned one.
        val sourceLocationId = data.sourceLocation?.id ?: packOperation.location?.key ?: return
        // Likewise for the destination.
        val destinationLocationId = data.destinationLocation?.id ?: packOperation.destination?.key ?: return
        // The quantity is sent as given, together with the line's unit.
        viewModelScope.launch {
            collectUseCaseResult(
                confirmProductUseCase(
                    packOperation,
                    quantity,
                    transferData.packOperationUom,
                    sourceLocationId,
                    destinationLocationId,
                    _bestExpirationDate.value,
                    data.productData?.id,
                    transferData.customer?.id,
                    data.erpLotPair,
                    data.currentLot,
                    data.sourcePackage?.id,
                    data.destinationPackage?.id,
                    transferData.stockMove.id,
                    pickingId,
                    screenArgs.completePackOperationIds.orEmpty(),
                    isScanDestinationOnce(),
                    screenArgs.isLastLine,
                    screenArgs.isGroupLine
                ),
                WarehouseTransferViewModelConfirmProductCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    /**
     * A serial product processed without tracking options takes the quantity for all its serial
     * lines at once.
     */
    internal fun confirmTrackingProductWithoutSerial(quantity: Float) {
        val data = _transferProductData.value
        val transferData = data.transferData ?: return
        val packOperation = transferData.packOperation ?: return
        val pickingId = _picking.value?.id ?: return
        // Sends all the serial lines with one quantity; the destination may be null here, unlike
        // confirmProduct.
        viewModelScope.launch {
            collectUseCaseResult(
                confirmTrackingProductWithoutSerialUseCase(
                    pickingId,
                    packOperation,
                    transferData.packOperations,
                    data.sourcePackage?.id,
                    data.destinationPackage?.id,
                    transferData.customer?.id,
                    data.destinationLocation?.id,
                    transferData.packOperationUom,
                    quantity
                ),
                WarehouseTransferViewModelConfirmTrackingProductWithoutSerialCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    /**
     * A package level moves whole. From v17 its lines are marked picked, before that the level
     * itself is marked done; inside a wave the level goes back to the wave screen.
     */
    internal fun confirmPackage() {
        // Only for a package level.
        val packageLevel = _packageLevel.value ?: return
        // The scanned destination wins over the level's.
        val destinationLocationId = destinationLocation?.id ?: packageLevel.destination?.key
        // The current picking wins over the level's.
        val pickingId = _picking.value?.id ?: packageLevel.picking?.key
        val packOperations = packageLevel.packOperationsForPackages
        viewModelScope.launch {
            // From v17, with a picking and lines, the lines are confirmed; otherwise the older
            // path below runs.
            if (warehouseVersionProvider.isV17AndHigher && pickingId != null && !packOperations.isNullOrEmpty()) {
                collectUseCaseResult(
                    confirmPackOperationsUseCase(pickingId, destinationLocationId, packOperations),
                    WarehouseTransferViewModelConfirmPackageCollector(this@WarehouseTransferViewModel)
                )
            } else {
                // The older path needs the level id and a destination; without either it stops
                // without a message.
                val packageLevelId = packageLevel.id ?: return@launch
                collectUseCaseResult(
                    confirmPackageUseCase(destinationLocationId ?: return@launch, packageLevelId),
                    WarehouseTransferViewModelConfirmPackageLevelCollector(this@WarehouseTransferViewModel, packageLevelId, packageLevel)
                )
            }
        }
    }

    internal fun sendSplitProductRequest(quantity: Float) {
        val data = _transferProductData.value
        val transferData = data.transferData ?: return
        val packOperation = transferData.packOperation ?: return
        // The destination falls back to the line's planned one.
        val destinationLocationId = data.destinationLocation?.id ?: packOperation.destination?.key ?: return
        viewModelScope.launch {
            // The job receives both packages, the line, the destination, the line data and the
            // quantity.
            SendSplitProductRequestJob(
                data.sourcePackage?.id,
                data.destinationPackage?.id,
                this@WarehouseTransferViewModel,
                packOperation,
                destinationLocationId,
                transferData,
                quantity
            ).execute()
        }
    }

    /**
     * In a Team Mode session the split goes through the session; the split line then finishes.
     */
    internal suspend fun sendTeamModeSplitRequest(
        sessionId: Long,
        packOperation: PackOperation,
        sourceLocationId: ErpId?,
        destinationLocationId: ErpId,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        erpLotPair: ErpIdPair?,
        quantity: Float,
    ) {
        // Outside Team Mode nothing happens.
        val session = teamMode ?: return
        // The move id, else the line id, is the key the session splits on.
        val moveId = packOperation.moveId?.key?.longValue() ?: packOperation.id?.longValue() ?: return
        // Loading is shown during the suspend call and cleared before the outcome is handled.
        _loadingState.value = LoadingState.Loading()
        // Ids are sent as longs; absent ones go as null.
        val outcome = session.split(
            sessionId,
            moveId,
            SplitPayload(
                quantity = quantity.toDouble(),
                lotId = erpLotPair?.key?.longValue(),
                resultPackageId = destinationPackageId?.longValue(),
                ownerId = customerId?.longValue(),
                locationId = sourceLocationId?.longValue(),
                locationDestId = destinationLocationId.longValue(),
                packageId = sourcePackageId?.longValue(),
            )
        )
        _loadingState.value = LoadingState.NotLoading
        when (outcome) {
            is TeamModeSplitOutcome.Applied -> {
                // The split line is marked and the transfer finishes.
                _isSplitted.value = true
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
            }
            // Expired authentication logs the user out instead of showing an error.
            TeamModeSplitOutcome.AuthExpired ->
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.LogoutOnExpiredSession)
            // Each remaining outcome becomes an error dialog with its own message.
            TeamModeSplitOutcome.SessionGone -> _loadingState.value = LoadingState.Error(R.string.team_mode_session_ended)
            TeamModeSplitOutcome.Rejected -> _loadingState.value = LoadingState.Error(R.string.team_mode_quantity_rejected)
            TeamModeSplitOutcome.StockOperationClosed ->
                _loadingState.value = LoadingState.Error(R.string.team_mode_start_session_closed)
            TeamModeSplitOutcome.Retryable -> _loadingState.value = LoadingState.Error(R.string.team_mode_start_session_retry)
            TeamModeSplitOutcome.Rescan -> _loadingState.value = LoadingState.Error(R.string.team_mode_operation_failed)
        }
    }

    /**
     * In a Team Mode session the quantity is written through the session before [onRecorded]
     * goes on; outside one it goes on at once.
     */
    internal fun recordQuantity(quantity: Float, onRecorded: () -> Unit) {
        // Team Mode writes apply only when the picking has a quantity-edit session and the line
        // has an id.
        val sessionId = teamModeQuantityEditSession(_picking.value)
        val moveLineId = packOperation?.id?.longValue()
        if (sessionId == null || moveLineId == null) {
            onRecorded()
            return
        }
        viewModelScope.launch {
            // Loading spans the write.
            _loadingState.value = LoadingState.Loading()
            val outcome = applyTeamModeQuantity(sessionId, moveLineId, quantity.toDouble())
            _loadingState.value = LoadingState.NotLoading
            // An outcome with a message shows it as an error.
            outcome.messageRes()?.let { _loadingState.value = LoadingState.Error(it) }
            when (outcome) {
                // Only an applied write lets the caller go on; other outcomes end here.
                TeamModeQuantityOutcome.Applied -> onRecorded()
                TeamModeQuantityOutcome.AuthExpired ->
                    _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.LogoutOnExpiredSession)
                else -> Unit
            }
        }
    }

    // Passes whether a session runs for the picking, the line's serial tracking, the requested and
    // the available quantity.
    internal fun teamModeBlocksSerialSplit(quantity: Float): Boolean = blocksSerialSplit(
        sessionActive = teamMode?.sessionIdFor(_picking.value) != null,
        isSerialLine = isSerialTracking(),
        requestedQty = quantity,
        availableQty = availableQty,
    )

    /**
     * Outside the input zone fewer items are always taken; in it the split setting decides, or
     * the user when the setting asks.
     */
    internal fun proposeSplitPackOperation(split: () -> Unit, moveLess: () -> Unit) {
        // Outside the input zone no split is offered.
        if (!isInputZone()) {
            moveLess()
            return
        }
        // Values as stored by the split setting; any other value asks the user.
        when (settings.askSplitOperation()) {
            "always_move_less_items", "move less" -> moveLess()
            "split", "always_split_line" -> split()
            else -> viewModelScope.launch {
                // The dialog maps split to split and take less items to moveLess.
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmDialog(
                        title = R.string.split_operation,
                        message = R.string.move_less_items to emptyList(),
                        okAction = R.string.split to split,
                        negativeAction = R.string.take_less_items to moveLess
                    )
                )
            }
        }
    }

    internal fun moveLess() {
        // Without a move there is nothing to shorten.
        val stockMoveId = transferDataValue?.stockMove?.id ?: return
        viewModelScope.launch {
            collectUseCaseResult(moveLessUseCase(stockMoveId), MoveLessCollector(this@WarehouseTransferViewModel))
        }
    }

    internal fun updateStockMoveLine(quantity: Float) {
        // One snapshot; a missing line, picking or source stops the write.
        val data = _transferProductData.value
        val transferData = data.transferData ?: return
        val packOperation = transferData.packOperation ?: return
        val pickingId = _picking.value?.id ?: return
        val sourceLocationId = data.sourceLocation?.id ?: packOperation.location?.key ?: return
        // The collector receives the quantity and the snapshot taken before the request.
        viewModelScope.launch {
            collectUseCaseResult(
                updateStockMoveLineUseCase(
                    packOperation,
                    data.collectedSerialNumber.orEmpty(),
                    sourceLocationId,
                    data.destinationLocation?.id,
                    pickingId,
                    data.sourcePackage?.id,
                    data.destinationPackage?.id,
                    transferData.customer?.id,
                    quantity,
                    isTrackingOptionsEnable,
                    screenArgs.completePackOperationIds.orEmpty(),
                    isScanDestinationOnce(),
                    screenArgs.isLastLine
                ),
                WarehouseTransferViewModelUpdateStockMoveLineCollector(quantity, this@WarehouseTransferViewModel, data)
            )
        }
    }

    /**
     * Adds the scanned product to the picking as a new line.
     */
    fun confirmAddNewProduct(activity: AppCompatActivity, quantity: Float) {
        // A new item needs a picking, a product and both locations; without them nothing is sent.
        val data = _transferProductData.value
        val pickingId = _picking.value?.id ?: return
        val product = data.productData ?: return
        val sourceLocationId = data.sourceLocation?.id ?: return
        val destinationLocationId = data.destinationLocation?.id ?: return
        // Both tracking kinds, the collected serials and the put-in-pack flag go with the request.
        viewModelScope.launch {
            collectUseCaseResult(
                confirmNewProductUseCase(
                    activity,
                    pickingId,
                    product,
                    sourceLocationId,
                    destinationLocationId,
                    data.sourcePackage?.id,
                    data.destinationPackage?.id,
                    data.transferData?.customer?.id,
                    data.erpLotPair,
                    data.transferData?.productPackaging,
                    data.collectedSerialNumber.orEmpty(),
                    quantity,
                    isLotTracking(data),
                    isSerialTracking(data),
                    _needPutInPack.value
                ),
                WarehouseTransferViewModelConfirmAddNewProductCollector(this@WarehouseTransferViewModel)
            )
        }
    }

    /**
     * Takes the whole line: its product, source and destination are filled and the quantity is
     * set to what is planned.
     */
    fun receiveLine(activity: Activity) {
        // Snapshot captured before the product is loaded.
        val data = _transferProductData.value
        val packOperation = packOperation ?: return
        // The line must name its product, destination and source.
        val productId = packOperation.product?.key ?: return
        val destination = packOperation.destination ?: return
        val location = packOperation.location ?: return
        viewModelScope.launch {
            // Loads the product in the picking's context, then ReceiveLineCollector receives the
            // snapshot, both locations and the line.
            collectUseCaseResult(
                getProductUseCase(_picking.value?.id, productId),
                ReceiveLineCollector<Unit>(data, destination, location, this@WarehouseTransferViewModel, activity, packOperation)
            )
        }
    }

    fun createScrapOrder(activity: Activity) {
        val data = _transferProductData.value
        val packOperation = packOperation ?: return
        val pickingId = _picking.value?.id ?: return
        // The scanned source wins over the line's.
        val location = data.sourceLocation ?: packOperation.location?.let { ErpRecord(it) } ?: return
        // The lot pair, else the first confirmed serial's lot, else none.
        val lot = data.erpLotPair ?: collectedSerialNumber.firstOrNull { it.getBooleanValue("confirm_lot") }?.lot
        // The scrap quantity is the num pad count in the line's unit.
        viewModelScope.launch {
            collectUseCaseResult(
                createScrapOrderUseCase(
                    activity,
                    packOperation,
                    location,
                    lot,
                    data.transferData?.customer?.let { ErpIdPair(it) },
                    data.sourcePackage?.let { ErpIdPair(it) },
                    data.productData,
                    pickingId,
                    fromCurrentUomToPackOperationUom(_currentQty.value, data.transferData)
                ),
                WarehouseTransferViewModelCreateScrapOrderCollector(this@WarehouseTransferViewModel, packOperation)
            )
        }
    }

    //endregion

    //region Team Mode

    /**
     * A change to the open line by another participant either leaves the line, when nothing is
     * left to pick, or refreshes it in place.
     */
    internal suspend fun refreshLineAfterForeignContribution(change: ForeignLineChange) {
        // Needs an open line.
        val packOperation = packOperation ?: return
        // The outcome depends on the change, the line's move id and whether a session runs for the
        // picking.
        val outcome = foreignLineOutcome(
            change,
            packOperation.moveId?.key?.longValue(),
            teamMode?.sessionIdFor(_picking.value) != null
        )
        when (outcome) {
            is ForeignLineOutcome.LeaveLine ->
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.LeaveLinePickedByOthers)
            // The reload is collected directly, with the line that was open before.
            ForeignLineOutcome.Reload -> packOperation.id?.let { packOperationId ->
                reloadPackOperationUseCase(packOperationId)
                    .collect(RefreshLineAfterForeignContributionCollector<Unit>(packOperation, this))
            }
            ForeignLineOutcome.Ignore -> Unit
        }
    }

    /**
     * A session end for this picking shows why it ended and returns to the picking list.
     */
    fun onTeamModeSessionEnd(end: TeamModeSessionEnd) {
        val picking = _picking.value ?: return
        viewModelScope.launch {
            // Ends of other pickings or sessions are ignored.
            if (!end.concernsPicking(picking.id?.longValue(), teamModeQuantityEditSession(picking))) return@launch
            // Whether the transfer was validated picks the notice text.
            val notice = teamModeSessionEndNotice(end, transferWasValidated(end.reason, picking))
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ShowToast(notice.textRes, listOfNotNull(notice.initiatorName))
            )
            // The toast is emitted first, then the return to the picking list.
            _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ReturnToPickingList)
        }
    }

    fun onBlindTeamPickingSessionEnds(end: TeamModeSessionEnd) {
        // Same handling as any session end.
        onTeamModeSessionEnd(end)
    }

    private suspend fun transferWasValidated(reason: TeamModeSessionEndReason, picking: StockPicking): Boolean {
        // Only a finished session can have validated the transfer.
        if (reason != TeamModeSessionEndReason.FINISHED) return false
        val pickingId = picking.id ?: return false
        // Waits for the first picking state the predicate accepts; after
        // TEAM_MODE_END_STATE_READ_TIMEOUT the result is null and counts as not validated.
        val state = withTimeoutOrNull(TEAM_MODE_END_STATE_READ_TIMEOUT) {
            getPickingUseCase(pickingId).first(WarehouseTransferViewModelTransferWasValidated()::invoke)
        }
        // Only a Success whose picking is done counts.
        return (state as? UiState.Success)?.value?.isDone == true
    }

    //endregion

    //region Helpers

    internal fun <T> update(stateFlow: MutableStateFlow<T>, function: (T) -> T) {
        // MutableStateFlow.update retries the function when another writer changed the value
        // meanwhile, so a function passed here may run more than once and must only compute the
        // new value.
        stateFlow.update(function)
    }

    /**
     * Reports every state of [flow] as the loading state and hands on only the successful values.
     */
    internal suspend fun <T> collectUseCaseResult(flow: Flow<UiState<T>>, collector: FlowCollector<T>) {
        // Each state, failures included, first sets the loading state; only Success states go on
        // to the mapping and then to the collector.
        WarehouseTransferViewModelCollectUseCaseResultMap(
            flow.onEach { _loadingState.emit(it.asLoadingState()) }.filter { it is UiState.Success }
        ).collect(collector)
    }

    // A distinct JVM name, because this extension and the two-argument member would otherwise
    // compile to the same signature.
    @JvmName("collectUseCaseResultOf")
    internal suspend fun <T> Flow<UiState<T>>.collectUseCaseResult(collector: FlowCollector<T>) {
        collectUseCaseResult(this, collector)
    }

    // Reads every input's current value and a fresh settings instance, for the shared flow and for
    // currentConfirmButtonState alike.
    private fun currentScreenState() = TransferScreenState(
        _transferProductData.value,
        _confirmState.value,
        _packageLevel.value,
        _currentQty.value,
        _bestExpirationDate.value,
        _bestBeforeDate.value,
        settings,
    )

    //endregion

    //region Button states

    /**
     * One snapshot of the screen; every button state is derived from it with the same settings.
     */
    private inner class TransferScreenState(
        val data: TransferProductData,
        val confirmState: ConfirmState,
        val packageLevel: StockPackageLevel?,
        val currentQty: Float,
        val bestExpirationDate: Date?,
        val bestBeforeDate: Date?,
        val settings: WHTransferSettings,
    ) {
        val transferData: TransferData? = data.transferData
        val packOperation: PackOperation? = transferData?.packOperation
        val isSerialTracking: Boolean = isSerialTracking(data)
        val isLotTracking: Boolean = isLotTracking(data)
        // Derived values are computed once per snapshot and reused by every button state.
        val availableQty: Float = getAvailableQty(data)
        // Settings queries that take the application are asked once here.
        val isPackageEnable: Boolean = settings.isPackageEnable(application)
        val isAllowCreatePackage: Boolean = settings.isAllowCreatingPackages(application)
        // Same rule as useReusablePackages(), read from this snapshot's settings.
        val useReusablePackages: Boolean = screenArgs.isClusterPicking && settings.isReusablePackagesForClusterEnabled

        /**
         * A destination nobody has to confirm is the one the line was planned with.
         */
        val destinationLocation: ErpRecord? = data.destinationLocation
            ?: packOperation?.destination?.takeIf { !settings.isConfirmDestinationLocation }?.let { ErpRecord(it) }

        /**
         * Likewise a source nobody has to confirm.
         */
        val sourceLocation: ErpRecord? = data.sourceLocation
            ?: packOperation?.location?.takeIf { !settings.isConfirmSourceLocation }?.let { ErpRecord(it) }

        /**
         * Cluster picking waits for its box: a reusable package, or the confirmed destination.
         */
        val isNeedScanBox: Boolean = screenArgs.isClusterPicking && if (useReusablePackages) {
            // With reusable packages the box is the destination package.
            data.destinationPackage == null
        } else {
            // Otherwise the destination location must be confirmed and known.
            !confirmState.destLocationWasConfirmed || destinationLocation == null
        }

        fun sourceLocationButtonState(): SourceLocationButtonState {
            // No source: NeedReset offers the line's planned location, else the package level's.
            val location = sourceLocation
                ?: return SourceLocationButtonState.NeedReset(
                    packOperation?.location?.let { ErpRecord(it) } ?: packageLevel?.location?.let { ErpRecord(it) },
                    settings.isConfirmSourceLocation
                )
            // Done only after the scan; rescanning is allowed without a package level, and once
            // confirmed only when changing the source is allowed.
            return SourceLocationButtonState.SourceLocationWasSet(
                title = location.displayName ?: "",
                done = confirmState.srcLocationWasConfirmed,
                enabled = packageLevel == null && (!confirmState.srcLocationWasConfirmed || settings.isChangeSourceLocation),
                setEnabledPackageOnly = data.sourcePackage != null && !confirmState.srcPackageWasConfirmed,
            )
        }

        fun productButtonState(): ProductButtonState {
            val productData = data.productData
            return when {
                // A package level wins over any product.
                packageLevel != null -> ProductButtonState.PackageLevel
                // Carries the lot tracking flag and the source of this snapshot.
                productData != null -> ProductButtonState.ProductDataWasSet(productData, isLotTracking, sourceLocation)
                else -> ProductButtonState.NeedReset(
                    packOperation?.product?.let { ErpRecord(it) },
                    settings.isConfirmProduct,
                    sourceLocation
                )
            }
        }

        /**
         * Null for a serial-tracked line, whose lot button the serial state draws.
         */
        fun lotButtonState(): LotButtonState? {
            if (isSerialTracking) return null
            val packOperation = packOperation
            return when {
                // Invisible without tracking options, with a package level, or for a line that is
                // not lot-tracked.
                !isTrackingOptionsEnable || packageLevel != null || !isLotTracking -> LotButtonState.LotInvisible
                // With a line the full state is built, including the change-lots setting.
                packOperation != null -> LotButtonState.PackOperationAndLotTracking(
                    packOperation = packOperation,
                    erpLotPair = data.erpLotPair,
                    currentLot = data.currentLot,
                    bestExpirationDate = bestExpirationDate,
                    bestBeforeDate = bestBeforeDate,
                    isTrackingOptionsEnable = isTrackingOptionsEnable,
                    isApplyDefaultLots = settings.isApplyDefaultLots,
                    isAllowLotCreate = isAllowLotCreate(),
                    isChangeLots = settings.isChangeLots,
                    sourceLocationWasChanged = sourceLocationWasChanged(data),
                    isLotConfirmed = confirmState.isLotConfirmed,
                )
                // Without a line, the product alone decides.
                data.productData != null -> LotButtonState.ProductDataAndLotTracking(
                    erpLotPair = data.erpLotPair,
                    currentLot = data.currentLot,
                    bestExpirationDate = bestExpirationDate,
                    bestBeforeDate = bestBeforeDate,
                    isApplyDefaultLots = settings.isApplyDefaultLots,
                    isAllowLotCreate = isAllowLotCreate(),
                    sourceLocationWasChanged = sourceLocationWasChanged(data),
                    isLotConfirmed = confirmState.isLotConfirmed,
                )
                else -> LotButtonState.NeedScanLot
            }
        }

        /**
         * Null unless the line is serial-tracked.
         */
        fun serialButtonState(): SerialButtonState? {
            // Also null for a package level.
            if (!isSerialTracking || packageLevel != null) return null
            val collected = data.collectedSerialNumber.orEmpty()
            // All names, confirmed or not; the next value lists only confirmed ones.
            val allSerials = collected.mapNotNull { it.serialName() }.joinToString(", ")
            val processedSerialsString = getProcessedSerialNumberString(collected)
            val packOperation = packOperation
            return when {
                // Default lots apply only while the source is the planned one.
                packOperation != null && settings.isApplyDefaultLots && !sourceLocationWasChanged(data) ->
                    SerialButtonState.ApplyDefaultLotsAndNotSourceLocationWasChanged(collected, allSerials, processedSerialsString)
                // The line's own lot name is passed as the preset serial.
                packOperation != null -> SerialButtonState.PackOperationWasSet(
                    collectedSerialNumber = collected,
                    processedSerialNumberString = processedSerialsString,
                    processedSerials = processedSerials(data),
                    presetSn = packOperation.serialName(),
                    availableQty = availableQty,
                    isChangeLots = settings.isChangeLots,
                )
                // Without a line the available quantity passed is 0, since getAvailableQty needs a
                // line.
                data.productData != null -> SerialButtonState.ProductWasSet(
                    collected, allSerials, processedSerialsString, availableQty, settings.isApplyDefaultLots
                )
                else -> SerialButtonState.NeedScanSerial
            }
        }

        fun destinationLocationButtonState(): DestinationLocationButtonState {
            val destination = destinationLocation
            // Enabled once something is being moved and the source is confirmed.
            val enabled = (data.productData != null || packageLevel != null || packOperation != null) &&
                confirmState.srcLocationWasConfirmed
            // Hidden when reusable packages replace the destination.
            val visible = !useReusablePackages
            // A known destination, scanned or planned without a confirmation setting, gives the
            // set state.
            return if (destination != null) {
                DestinationLocationButtonState.DestinationWasSetButton(
                    destinationLocation = destination,
                    destLocationWasConfirmed = confirmState.destLocationWasConfirmed,
                    sourceLocation = sourceLocation,
                    productData = data.productData,
                    destinationPackage = data.destinationPackage,
                    enabled = enabled,
                    isPackageEnable = isPackageEnable,
                    isNeedScanBox = isNeedScanBox,
                    visible = visible,
                )
            } else {
                // Otherwise NeedReset offers the planned destination, else the package level's.
                DestinationLocationButtonState.NeedReset(
                    location = packOperation?.destination?.let { ErpRecord(it) } ?: packageLevel?.destination?.let { ErpRecord(it) },
                    isConfirmDestinationLocation = settings.isConfirmDestinationLocation,
                    sourceLocation = sourceLocation,
                    productData = data.productData,
                    destinationPackage = data.destinationPackage,
                    enabled = enabled,
                    isPackageEnable = isPackageEnable,
                    isNeedScanBox = isNeedScanBox,
                    visible = visible,
                )
            }
        }

        fun packOperationDataState(): PackOperationDataState {
            // The zone is derived once for the five zone flags.
            val zone = WHTransferSettings.getTypeOfWarehouseZone(warehouseValue, screenArgs.stockPickingType)
            // A missing initial demand counts as 0, and decimals are off without line data.
            return PackOperationDataState(
                packOperation = packOperation,
                stockMove = transferData?.stockMove,
                packageLevel = packageLevel,
                currentUom = transferData?.currentUom,
                packOperationUom = transferData?.packOperationUom,
                productUom = transferData?.productUom,
                initialDemandUom = transferData?.initialDemandUom ?: 0f,
                availableQty = availableQty,
                currentQty = currentQty,
                isSerialTracking = isSerialTracking,
                isShowAvailableCount = settings.isShowAvailableCount,
                isInputZone = zone == StockPickingZone.INPUT,
                isInternalZone = zone == StockPickingZone.INTERNAL,
                isPickZone = zone == StockPickingZone.PICK,
                isPackZone = zone == StockPickingZone.PACK,
                isOutputZone = zone == StockPickingZone.OUTPUT,
                isBlindReception = settings.isBlindReception,
                isDecimalEnabled = transferData?.isDecimalEnabled ?: false,
            )
        }

        fun destinationPackageButtonState() = DestinationPackageButtonState(
            destinationPackage = data.destinationPackage,
            packOperation = packOperation,
            productData = data.productData,
            sourceLocation = sourceLocation,
            destPackageWasConfirmed = confirmState.destPackageWasConfirmed,
            isAllowCreatePackage = isAllowCreatePackage,
            isConfirmDestinationPackage = settings.isConfirmDestinationPackage,
            isPackageEnable = isPackageEnable,
            isAddNewItem = screenArgs.isAddNewItem,
            srcLocationWasConfirmed = confirmState.srcLocationWasConfirmed,
            destinationContainer = data.destinationContainer,
        )

        fun sourcePackageButtonState() = SourcePackageButtonState(
            packOperation = packOperation,
            sourcePackage = data.sourcePackage,
            sourceContainer = data.sourceContainer,
            packageLevel = packageLevel,
            sourceLocation = sourceLocation,
            srcPackageWasConfirmed = confirmState.srcPackageWasConfirmed,
            srcContainerWasConfirmed = confirmState.srcContainerWasConfirmed,
            isAllowCreatePackage = isAllowCreatePackage,
            isPackageEnable = isPackageEnable,
        )

        /**
         * The quantity is compared in the line's unit.
         */
        fun confirmButtonState() = ConfirmButtonState(
            sourceLocation = sourceLocation,
            destinationLocation = destinationLocation,
            productData = data.productData,
            packageLevel = packageLevel,
            sourcePackage = data.sourcePackage,
            sourceContainer = data.sourceContainer,
            destinationPackage = data.destinationPackage,
            currentUom = transferData?.currentUom,
            packOperationUom = transferData?.packOperationUom,
            confirmState = confirmState,
            availableQty = availableQty,
            currentQty = fromCurrentUomToPackOperationUom(currentQty, transferData),
            isLotTracking = isLotTracking,
            isEnableOverFlow = settings.isEnableOverFlow,
            isAddNewItem = screenArgs.isAddNewItem,
            useReusablePackages = useReusablePackages,
            isNeedScanBox = isNeedScanBox,
            isGroupLine = screenArgs.isGroupLine,
        )
    }

    //endregion

    companion object {
        /**
         * Key of the flag set on a product record counted through its package; read in
         * processPackOperations.
         */
        private const val INCREMENTED_BY_PACKAGE = "INCREMENTED_BY_PACKAGE"

        /**
         * After a scanned product's line has loaded: the num pad takes the line's starting value,
         * then the weight of the scan, or counts the scan once.
         */
        @JvmStatic
        fun performIncrement(
            model: WarehouseTransferViewModel,
            increment: Ref.IntRef,
            product: ErpRecord,
            initialNumPadValue: Ref.ObjectRef<Float?>,
            postLoadUomOption: PostLoadUomOption
        ) {
            // Launched on the model's scope, so this companion function can start it from Java.
            model.viewModelScope.launch {
                // The post-load option is applied before the start value or the count.
                model.processPostLoadUomOption(postLoadUomOption)
                val initialValue = initialNumPadValue.element
                // A start value, such as a weight, replaces counting.
                if (initialValue != null) {
                    emitInitialNumPadValue(model, initialValue)
                } else if (increment.element > 0) {
                    emitIncrementCount(model, increment)
                }
            }
        }
    }
}
