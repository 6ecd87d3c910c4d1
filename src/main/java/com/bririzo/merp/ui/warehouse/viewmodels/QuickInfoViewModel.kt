/*
 * Holds the quick-info screen's current subject (a location, lot, package or product) and loads,
 * reloads and acts on it through injected use cases. Nearly every operation launches in
 * viewModelScope and passes a use-case flow, the shared _loadingState and a collector to
 * collectUiState. Load results are written into _quickInfoData, the one piece of state that most
 * actions read to find their target. Actions such as unpack, barcode update, relocation and
 * package edits usually reload the subject afterwards. One-off results and screen requests go out
 * through MutableSharedFlows, which have no replay, so only collectors active at emit time receive
 * them.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.GetLocationDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetLotDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPackageDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetProductUseCase
import com.bririzo.merp.ui.warehouse.domain.GetPutawayRulesUseCase
import com.bririzo.merp.ui.warehouse.domain.RelocateQuantUseCase
import com.bririzo.merp.ui.warehouse.domain.RelocateResult
import com.bririzo.merp.ui.warehouse.domain.ReplenishResult
import com.bririzo.merp.ui.warehouse.domain.ReplenishUseCase
import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferData
import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferUseCase
import com.bririzo.merp.ui.warehouse.domain.UnpackResult
import com.bririzo.merp.ui.warehouse.domain.UnpackUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackageShippingWeightUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdatePackageTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.UpdateProductBarcodeUseCase
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Each operation has its own use case in the constructor, so the ViewModel holds no data source
 * itself and keeps no state beyond the flows below and finishAction.
 */
class QuickInfoViewModel internal constructor(
    private val getProductDataUseCase: GetProductDataUseCase,
    private val getLocationDataUseCase: GetLocationDataUseCase,
    private val getPackageDataUseCase: GetPackageDataUseCase,
    private val getLotDataUseCase: GetLotDataUseCase,
    private val getProductUseCase: GetProductUseCase,
    private val unpackUseCase: UnpackUseCase,
    private val replenishUseCase: ReplenishUseCase,
    private val updateProductBarcodeUseCase: UpdateProductBarcodeUseCase,
    private val startInternalTransferUseCase: StartInternalTransferUseCase,
    private val relocateQuantUseCase: RelocateQuantUseCase,
    private val getPutawayRulesUseCase: GetPutawayRulesUseCase,
    private val updatePackageTypeUseCase: UpdatePackageTypeUseCase,
    private val updatePackageShippingWeightUseCase: UpdatePackageShippingWeightUseCase,
) : ViewModel() {

    /**
     * Navigation, print and snackbar requests for the screen. A default MutableSharedFlow has no
     * buffer: an emit with no collector is dropped, and an emit while a collector is busy suspends
     * the launching coroutine.
     */
    internal val _quickInfoScreenAction = MutableSharedFlow<QuickInfoScreenAction>()
    val quickInfoScreenAction: Flow<QuickInfoScreenAction> = _quickInfoScreenAction

    /**
     * Unpack outcomes, emitted once per result before the package is reloaded.
     */
    internal val _unpackState = MutableSharedFlow<UnpackResult>()
    val unpackState: Flow<UnpackResult> = _unpackState

    /**
     * Replenish outcomes; nothing is reloaded after them.
     */
    internal val _replenishState = MutableSharedFlow<ReplenishResult>()
    val replenishState: Flow<ReplenishResult> = _replenishState

    /**
     * Emitted only by startInternalTransfer.
     */
    internal val _startInternalTransferState = MutableSharedFlow<StartInternalTransferData>()
    val startInternalTransferState: Flow<StartInternalTransferData> = _startInternalTransferState

    /**
     * The current subject, null before the first load and after resetData. Each apply call
     * launches its own coroutine, so overlapping loads overwrite it in the order they finish and
     * the last to finish wins.
     */
    internal val _quickInfoData = MutableStateFlow<QuickInfoData?>(null)
    val quickInfoData : Flow<QuickInfoData?> = _quickInfoData

    /**
     * One flag shared by every operation; each call hands the same flow to collectUiState.
     */
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    val loadingState: StateFlow<LoadingState> = _loadingState

    /**
     * The typed views use as?, so each is null when the subject is of another kind, letting
     * callers bail out with ?: return.
     */
    val currentQuickInfoData get() = _quickInfoData.value
    val currentProductData get() = _quickInfoData.value as? QuickInfoData.ProductData
    val currentPackageData get() = _quickInfoData.value as? QuickInfoData.PackageData
    val currentLocationData get() = _quickInfoData.value as? QuickInfoData.LocationData

    /**
     * Re-runs the load that matches the subject's kind, always through the id overload, with the
     * caller's settings instead of the ones stored in the data.
     */
    fun reloadData(quickInfoSettingsData: QuickInfoSettingsData) {
        when (val quickInfoData = _quickInfoData.value) {
            is QuickInfoData.LocationData -> applyLocation(quickInfoData.location.id, quickInfoSettingsData)
            is QuickInfoData.LotData -> applyLot(quickInfoData.lot.id, quickInfoSettingsData)
            is QuickInfoData.PackageData -> applyPackage(quickInfoData.pack.id, quickInfoSettingsData)
            is QuickInfoData.ProductData -> applyProduct(quickInfoData.product.id, quickInfoSettingsData)
            // No subject is loaded, so there is nothing to reload.
            null -> { }
        }
    }

    /**
     * Returns at once; the loaded data arrives later through quickInfoData. Every apply method
     * follows this pattern.
     */
    fun applyProduct(productId: ErpId, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            // The collector replaces the whole subject with each value it is handed, whatever kind
            // the subject was before.
            collectUiState(
                getProductDataUseCase.invoke(productId, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    /**
     * Same as the id overload, but the use case is given the ProductVariant object.
     */
    fun applyProduct(productVariant: ProductVariant, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getProductDataUseCase.invoke(productVariant, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    /**
     * Does nothing unless the current subject is a product.
     */
    internal fun reloadProduct(quickInfoSettingsData: QuickInfoSettingsData) {
        currentProductData?.product?.id?.let {
            applyProduct(it, quickInfoSettingsData)
        }
    }

    /**
     * After this, reloadData, printData and the subject-based actions return without doing
     * anything until the next apply call.
     */
    fun resetData() {
        _quickInfoData.value = null
    }

    /**
     * Location load by id; the overload below passes the StockLocation object.
     */
    fun applyLocation(locationId: ErpId, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getLocationDataUseCase.invoke(locationId, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    fun applyLocation(location: StockLocation, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getLocationDataUseCase.invoke(location, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    /**
     * Package load from an object; the overload below takes only the id.
     */
    fun applyPackage(pack: StockQuantPackage, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getPackageDataUseCase.invoke(pack, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    fun applyPackage(packId: ErpId, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getPackageDataUseCase.invoke(packId, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    /**
     * Lot load from an object; the overload below takes only the id.
     */
    fun applyLot(lot: StockProductionLot, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getLotDataUseCase.invoke(lot, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    fun applyLot(lotId: ErpId, quickInfoSettingsData: QuickInfoSettingsData) {
        viewModelScope.launch {
            collectUiState(
                getLotDataUseCase.invoke(lotId, quickInfoSettingsData),
                _loadingState,
                FlowCollector { _quickInfoData.value = it },
            )
        }
    }

    /**
     * Reloads only when the subject is a lot; any other subject is left as it is.
     */
    fun reloadLot(quickInfoSettingsData: QuickInfoSettingsData) {
        (_quickInfoData.value as? QuickInfoData.LotData)?.lot?.id?.let {
            applyLot(it, quickInfoSettingsData)
        }
    }

    /**
     * Acts only when the subject is a package; any other subject is ignored.
     */
    fun unpack(quickInfoSettingsData: QuickInfoSettingsData) {
        (_quickInfoData.value as? QuickInfoData.PackageData)?.pack?.let { pack ->
            viewModelScope.launch {
                collectUiState(
                    unpackUseCase.invoke(pack),
                    _loadingState,
                    FlowCollector {
                        // emit suspends until the unpackState collectors take the result, so the
                        // reload below starts only after delivery.
                        _unpackState.emit(it)
                        // Reloads from the pack object captured before unpacking, not from
                        // whatever subject is current at this point.
                        applyPackage(pack, quickInfoSettingsData)
                    },
                )
            }
        }
    }

    /**
     * Acts only on a location subject and does not reload it afterwards.
     */
    fun replenish() {
        val locationData = (_quickInfoData.value as? QuickInfoData.LocationData) ?: return
        viewModelScope.launch {
            collectUiState(
                replenishUseCase.invoke(locationData.location),
                _loadingState,
                FlowCollector { _replenishState.emit(it) },
            )
        }
    }

    fun updateBarcode(barcode: String, quickInfoSettingsData: QuickInfoSettingsData) {
        // The barcode goes to the product template's key, not the variant id; if the subject,
        // template or key is null, nothing happens.
        currentProductData?.product?.productTemplate?.key?.let {
            viewModelScope.launch {
                // reloadProduct reads the subject again when each value arrives, so if the subject
                // has changed to another product by then, that product is reloaded, and if it is
                // no longer a product, nothing is reloaded.
                collectUiState(
                    updateProductBarcodeUseCase.invoke(it, barcode),
                    _loadingState,
                    FlowCollector { reloadProduct(quickInfoSettingsData) },
                )
            }
        }
    }

     /**
      * Needs a lot subject whose product key is set. It bypasses collectUiState, so _loadingState
      * is not touched.
      */
     fun openGeneralInfoForLot() {
         (_quickInfoData.value as? QuickInfoData.LotData)?.lot?.let { lot ->
             lot.product?.key?.let { productId ->
                 viewModelScope.launch {
                     // Only Success states pass the filter, so loading and error states from the
                     // product lookup produce no action.
                     getProductUseCase
                         .invoke(
                             null,
                             productId,
                             ProductVariant.fields(ProductVariant.getFieldsQI()))
                         .filterIsInstance<UiState.Success<ProductVariant>>()
                         .collect {
                             _quickInfoScreenAction.emit(
                                 QuickInfoScreenAction.OpenGeneralInfoScreenForLot(it.data, lot)
                             )
                         }
                 }
             }
         }
     }

    /**
     * Needs a product subject.
     */
    fun openGeneralInfoScreen(quantId: ErpId) {
        val data = currentProductData ?: return
        // quant is null when no loaded quant has this id; the screen is still opened, with quant =
        // null.
        val quant = data.quants.firstOrNull { it.id == quantId }
        viewModelScope.launch {
            _quickInfoScreenAction.emit(
                QuickInfoScreenAction.OpenGeneralInfoScreen(
                    product = data.product,
                    quant = quant
                )
            )
        }
    }

    /**
     * Takes every input from the caller, does not read the current subject and does not reload
     * anything.
     */
    fun startInternalTransfer(
        location: ErpRecord,
        productId: ErpId,
        lot: ErpIdPair?,
        pack: ErpIdPair?,
        owner: ErpIdPair?,
    ) {
        viewModelScope.launch {
            collectUiState(
                startInternalTransferUseCase.invoke(location, productId, lot, pack, owner),
                _loadingState,
                FlowCollector { _startInternalTransferState.emit(it) },
            )
        }
    }

    /**
     * Overwritten by every printData call. This class only stores it.
     */
    var finishAction: Runnable? = null
    fun printData(finishAction: Runnable?) {
        // Stored before the null check, so the runnable is kept even when nothing is printed.
        this.finishAction = finishAction
        // Chooses the model name and numeric id to print; for example, a LocationData with id 42
        // gives ("stock.location", 42L).
        val (modelName, resId) = when (val quickInfoData = _quickInfoData.value) {
            is QuickInfoData.LocationData -> "stock.location" to quickInfoData.location.id.longValue()
            is QuickInfoData.LotData -> StockProductionLot.getModel() to quickInfoData.lot.id.longValue()
            is QuickInfoData.PackageData -> StockQuantPackage.getModel() to quickInfoData.pack.id.longValue()
            is QuickInfoData.ProductData -> "product.product" to quickInfoData.product.id.longValue()
            null -> return
        }
        viewModelScope.launch {
            _quickInfoScreenAction.emit(
                QuickInfoScreenAction.LoadViewAndPrint(modelName, resId)
            )
        }
    }

    /**
     * Wraps the single quant id in a list for the list-taking overload of the use case.
     */
    fun relocateQuant(
        quantId: ErpId,
        locationId: ErpId,
        packageId: ErpId?,
        reason: String?,
    ) {
        viewModelScope.launch {
            collectUiState(
                relocateQuantUseCase.invoke(
                    listOf(quantId),
                    locationId,
                    packageId,
                    reason,
                ),
                _loadingState,
                FlowCollector { handleRelocateResult(it) },
            )
        }
    }

    /**
     * Uses the use-case overload that selects quants by product and parent location.
     */
    fun relocateQuantsFromParentLocation(
        productId: ErpId,
        fromParentLocationId: ErpId,
        toLocationId: ErpId,
        toPackageId: ErpId?,
        reason: String?,
    ) {
        viewModelScope.launch {
            collectUiState(
                relocateQuantUseCase.invoke(
                    productId,
                    fromParentLocationId,
                    toLocationId,
                    toPackageId,
                    reason,
                ),
                _loadingState,
                FlowCollector { handleRelocateResult(it) },
            )
        }
    }

    /**
     * Shared result handler for both quant relocations. It reloads with the settings stored in the
     * current data rather than with a caller argument, so no reload happens if those settings are
     * null.
     */
    internal fun handleRelocateResult(relocateResult: RelocateResult) {
        currentQuickInfoData?.quickInfoSettingsData?.let { quickInfoSettingsData ->
            reloadData(quickInfoSettingsData)
        }
        // The reload above runs for every result; this case only adds a warning snackbar.
        if (relocateResult is RelocateResult.NotPositiveQuantsNotRelocated) {
            viewModelScope.launch {
                _quickInfoScreenAction.emit(
                    QuickInfoScreenAction.ShowConfirmSnackbar(
                        com.bririzo.merp.R.string.warning_selected_group_includes_negative_quants
                    )
                )
            }
        }

    }

    /**
     * Moves stock out of the current location subject; returns if the subject is not a location.
     */
    fun relocateLocation(
        destinationLocationId: ErpId,
        packageId: ErpId?,
        reason: String?,
    ) {
        val locationData = currentLocationData ?: return
        viewModelScope.launch {
            collectUiState(
                relocateQuantUseCase.invoke(
                    locationData.location.id,
                    destinationLocationId,
                    packageId,
                    reason
                ),
                _loadingState,
                FlowCollector {
                    // Reloads from the location object captured before the move, and only if that
                    // data carried settings.
                    locationData.quickInfoSettingsData?.let { settings ->
                        applyLocation(locationData.location, settings)
                    }
                }
            )
        }
    }

    fun loadPutawayProductsInLocation(
        locationId: ErpId,
    ) {
        // In this prefix notation "|" joins the next two terms, so rules match when the location
        // is either the out or the in location.
        val domain = listOf(
            "|",
            OEDomain.eq("location_out_id", locationId),
            OEDomain.eq("location_in_id", locationId),
        )
        // The results go to the collector, which is given this ViewModel; they are not written
        // into _quickInfoData here.
        viewModelScope.launch {
            collectUiState(
                getPutawayRulesUseCase.invoke(domain),
                _loadingState,
                LoadPutawayProductsInLocationCollector(this@QuickInfoViewModel),
            )
        }
    }

    fun loadPutawayLocationsInProduct(
        productId: ErpId,
        categoryId: ErpId?,
    ) {
        // Without a category the domain is [product_id = productId]; with category 7 it becomes
        // ["|", product_id = productId, category_id = 7].
        val domain = mutableListOf<Any>()
        // The "|" operator needs two operands, so it is only added together with the category term
        if (categoryId != null) domain.add("|")
        domain.add(OEDomain.eq("product_id", productId))
        categoryId?.let { domain.add(OEDomain.eq("category_id", it)) }
        viewModelScope.launch {
            collectUiState(
                getPutawayRulesUseCase.invoke(domain),
                _loadingState,
                LoadPutawayLocationsInProductCollector(this@QuickInfoViewModel),
            )
        }
    }

    fun updatePackageType(packageId: ErpId, packageType: ErpIdPair?) {
        // Runs on Dispatchers.Default, unlike the other launches. applyPackage then starts a fresh
        // viewModelScope coroutine, so the reload uses the scope's usual dispatcher.
        viewModelScope.launch(Dispatchers.Default) {
            collectUiState(
                updatePackageTypeUseCase.invoke(packageId, packageType?.key),
                _loadingState,
                FlowCollector {
                    // Uses the current subject's settings whatever its kind, so the subject
                    // becomes this package even if a location or product was shown.
                    currentQuickInfoData?.quickInfoSettingsData?.let { settings ->
                        applyPackage(packageId, settings)
                    }
                }
            )
        }
    }

    /**
     * Same flow as updatePackageType, but it writes the shipping weight.
     */
    fun updateShippingWeight(packageId: ErpId, shippingWeight: Float) {
        viewModelScope.launch(Dispatchers.Default) {
            collectUiState(
                updatePackageShippingWeightUseCase.invoke(packageId, shippingWeight),
                _loadingState,
                FlowCollector {
                    // Skips the reload when the current data has no settings, or when the subject
                    // has been reset to null.
                    currentQuickInfoData?.quickInfoSettingsData?.let { settings ->
                        applyPackage(packageId, settings)
                    }
                }
            )
        }
    }

}
