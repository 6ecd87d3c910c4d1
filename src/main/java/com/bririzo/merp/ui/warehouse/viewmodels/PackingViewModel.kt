/*
 * Drives a warehouse packing screen by turning a scanned product, location or package into stock
 * pickings and telling the screen what to do through one-shot actions. Every use case returns a
 * flow that collectUiState collects while updating the shared loading state. The loaded picking
 * types, the current filter and the selected product are shared state that every picking domain
 * built by getDomainForPickings reads. So loadPickingTypes should finish before applyFilter or
 * openFilter run. Pickings and screen actions go through shared flows with no replay, so an
 * emission made while nothing is collecting is dropped.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypeUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PackingViewModel(
    private val getStockPickingTypeUseCase: GetStockPickingTypeUseCase,
    private val getStockPickingsUseCase: GetStockPickingsUseCase,
    private val getPackOperationsUseCase: GetPackOperationsUseCase,
) : ViewModel() {

    private val _stockPickingTypesData =
        MutableStateFlow<List<StockPickingType>>(emptyList())
    /**
     * Stays empty until loadPickingTypes delivers data, so filters built before then see no types.
     */
    val stockPickingTypesData: Flow<List<StockPickingType>> = _stockPickingTypesData

    private val _stockPickingsData =
        MutableSharedFlow<List<StockPicking>>()
    /**
     * Emissions are not replayed, so a list emitted before the screen subscribes is lost.
     */
    val stockPickingsData: Flow<List<StockPicking>> = _stockPickingsData

    private val _loadingState =
        MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    val loadingState: StateFlow<LoadingState> = _loadingState

    private val _listVisibilityState =
        MutableStateFlow<Boolean>(false)
    val listVisibilityState: StateFlow<Boolean> = _listVisibilityState

    private val _packingScreenAction =
        MutableSharedFlow<PackingScreenAction>()
    val packingScreenAction: Flow<PackingScreenAction> = _packingScreenAction

    /**
     * Once set, this adds a product_id condition to every later picking domain, including the
     * location and package searches.
     */
    private var selectedProductId: ErpId? = null

    var stockPicking: StockPicking? = null
    /**
     * Null means no filter conditions are added to picking domains; applyFilter installs a default
     * one.
     */
    var stockPickingFilter: StockPickingFilter? =  null
    var filterWasApplied = false

    companion object {
        const val TAG = "PackingViewModel.TAG"
    }

    /**
     * Replaces the stored picking types with whatever the use case returns for the given domain.
     */
    fun loadPickingTypes(domain: Any) {
        viewModelScope.launch {
            getStockPickingTypeUseCase.invoke(domain)
                .collectUiState(_loadingState) { data ->
                    _stockPickingTypesData.value = data
                }
        }
    }

    fun applyFilter() {
        if (stockPickingFilter == null){
            // Only builds a default when no filter exists yet, so a filter chosen by the user is
            // kept. The default covers every loaded type except incoming ones and is limited to
            // the ASSIGNED state.
            stockPickingFilter = StockPickingFilter(_stockPickingTypesData.value.filter { it.pickingTypeCode != StockPickingCode.INCOMING }.toList())
                .apply {
                    addOneState(StockPickingState.ASSIGNED)
                }
        }
    }

    /**
     * The list is emitted first, and only a non-empty result then asks the screen to expect a
     * barcode scan.
     */
    private fun loadStockPickings(domain: Any) {
        viewModelScope.launch {
            getStockPickingsUseCase.invoke(domain)
                .collectUiState(_loadingState) { data ->
                    _stockPickingsData.emit(data)
                    if (data.isNotEmpty()) {
                        _packingScreenAction.emit(PackingScreenAction.ExpectedBarcodeScan)
                    }
                }
        }
    }

    fun searchPickingsByProduct(productId: ErpId) {
        selectedProductId = productId
        loadStockPickings(getDomainForPickings())
    }

    /**
     * The search first looks for operations whose source location is the scanned one. If none are
     * found, it repeats once with the destination location, and only that second empty result
     * shows the not-found toast. The retry passes false, so the recursion stops after one extra
     * call.
     */
    fun callSearchPackOperation(location: ErpRecord, isSourceLocation: Boolean) {
        val domain = if (isSourceLocation){
            arrayOf<Any>(OEDomain.eq("location_id", location.id))
        } else {
            arrayOf<Any>(OEDomain.eq("location_dest_id", location.id))
        }

        viewModelScope.launch {
            getPackOperationsUseCase.invoke(domain, setOf("picking_id"))
                .collectUiState(_loadingState) { data ->
                    if (!ValueHelper.isEmpty(data)) {
                        getStockPicking(isSourceLocation, data)
                    } else {
                        // Nothing found as source location: retry as destination location
                        if (isSourceLocation){
                            callSearchPackOperation(location, false)
                        } else {
                            showToast(R.string.format_not_found_operation_for_location, listOf(location.displayName))
                        }
                    }
                }
        }
    }

    /**
     * Collects each distinct picking id from the operations and skips operations without a
     * picking. For example, operations pointing to pickings 5, 5 and 7 give the ids [5, 7]. Those
     * ids are then added to the usual picking domain, so the filter and the selected product still
     * apply.
     */
    private fun getStockPicking(isSourceLocation: Boolean, operations: List<PackOperation>) {
        val idsPickings = mutableListOf<ErpId>()
        for (operation in operations) {
            operation.picking?.let {
                val id = it.key
                if (!idsPickings.contains(id)) {
                    idsPickings.add(id)
                }
            }
        }

        val domain = mutableListOf<Any>().apply {
            addAll(getDomainForPickings())
            add(OEDomain.`in`("id", idsPickings))
        }

        viewModelScope.launch {
            getStockPickingsUseCase.invoke(domain)
                .collectUiState(_loadingState) { data ->
                    if (data.isNotEmpty()) {
                        run {
                            val namesList = mutableListOf<String>()
                            val stockPickingsList = mutableListOf<StockPicking>()
                            for (item in data) {
                                namesList.add(item.name)
                                stockPickingsList.add(item)
                            }
                            // A single match opens straight away, while several matches let the
                            // user choose one.
                            if (stockPickingsList.size == 1) {
                                applyStockPicking(stockPickingsList[0])
                            } else if (stockPickingsList.size > 1) {
                                showChooseOneDialog(namesList, stockPickingsList)
                            }
                        }
                    } else {
                        showToast(R.string.search_result_empty)
                    }
                }
        }
    }

    /**
     * The names and pickings are built in the same loop order, so the position the dialog returns
     * indexes the matching picking.
     */
    private fun showChooseOneDialog(
        recordNames: List<String>,
        stockPickings: List<StockPicking>,
    ) {
        viewModelScope.launch {
            _packingScreenAction.emit(
                PackingScreenAction.ShowChooseOneRecordDialog(
                    OneRecordDialogData(
                        Label.StringResLabel(R.string.found_few_transfer_records),
                        recordNames
                    ),
                    { position ->
                        Events.eventPackageManagement("choose_picking_for_box")
                        // The dismiss callback is empty, so cancelling the dialog does nothing.
                        applyStockPicking(stockPickings[position])
                    },
                    {}
                )
            )
        }
    }

    /**
     * Goes through searchPickingsByProduct, so the product stays selected for later searches.
     */
    fun applyProduct(record: ErpRecord) {
        searchPickingsByProduct(record.id)
    }

    fun applyStockPicking(picking: StockPicking) {
        viewModelScope.launch {
            _packingScreenAction.emit(
                PackingScreenAction.OpenPackingProcessingFragment(picking)
            )
        }
    }

    /**
     * A package that already lists its pickings uses them directly. Otherwise the pickings come
     * from operations that move the package either as source or as result. Those ids are not
     * deduplicated here.
     */
    fun applyStockQuantPackage(pack: StockQuantPackage) {
        viewModelScope.launch {
            if (ValueHelper.isEmpty(pack.pickingIds)) {
                val domain = getDomainForPackOperations(pack)
                getPackOperationsUseCase.invoke(domain, setOf("picking_id"))
                    .collectUiState(_loadingState) { data ->
                        val pickingIds = data
                            .filter { operation -> !ValueHelper.isEmpty(operation.picking) }
                            .map { it.picking!!.key }
                        loadStockPickings(getDomainForPickings(pickingIds))
                    }
            } else {
                val pickingIds = pack.pickingIds
                loadStockPickings(getDomainForPickings(pickingIds))
            }
        }
    }

    fun openFilter() {
        viewModelScope.launch {
            _packingScreenAction.emit(
                PackingScreenAction.OpenPackingFilter(true, _stockPickingTypesData.value,
                    stockPickingFilter ?: StockPickingFilter(_stockPickingTypesData.value))
            )
        }
    }

    fun setListVisibility(isVisible: Boolean) {
        viewModelScope.launch {
            _listVisibilityState.emit(isVisible)
        }
    }

    /**
     * The arguments are turned into an array so the screen can fill them into the format string.
     */
    fun showToast(@StringRes res: Int, args: List<String> = listOf()) {
        viewModelScope.launch {
            _packingScreenAction.emit(
                PackingScreenAction.ShowToast(
                    res,
                    args.toTypedArray()
                )
            )
        }
    }

    /**
     * The leading "|" is a prefix OR joining the next two terms, so an operation matches when
     * either package field equals the package.
     */
    private fun getDomainForPackOperations(pack: StockQuantPackage): Array<Any> =
        arrayOf(
            "|",
            OEDomain.eq("package_id", pack.id),
            OEDomain.eq("result_package_id", pack.id),
        )

    /**
     * Each part is optional, and with no product, ids or filter the result is an empty array. For
     * example, product 42 with picking ids [5, 7] and no filter gives [eq(product_id, 42), in(id,
     * [5, 7])], and the adjacent terms are combined with AND.
     */
    fun getDomainForPickings(pickingIdsForPackage : List<ErpId>? = null): Array<Any> =
        mutableListOf<Any>().apply {
            selectedProductId?.let {
                add(OEDomain.eq("product_id", it))
            }

            pickingIdsForPackage?.let { pickingIds ->
                add(OEDomain.`in`("id", pickingIds))
            }

            stockPickingFilter?.let {
                addAll(it.getDomain(_stockPickingTypesData.value))
            }
        }.toTypedArray()

    fun getDomainForPickingSearch(query: String): Array<Any> =
        mutableListOf<Any>().apply {
            stockPickingFilter?.let {
                addAll(it.getDomain(_stockPickingTypesData.value))
            }
            // The prefix "|" makes the query match either origin or name, on top of the filter
            // conditions.
            val filter = arrayOf(
                "|", OEDomain.iLike("origin", query),
                OEDomain.iLike("name", query)
            )
            addAll(filter)
        }.toTypedArray()

    /**
     * The "&" ties the type condition to one OR group, and every OR group needs one "|" fewer than
     * it has alternatives. The base alternatives are name and default_code, each extra alternative
     * brings its own "|", and the barcode "|" is pushed early because prefix operators must come
     * before their terms. With both extras the domain is &, type, |, |, |, barcode_ids, name,
     * default_code, barcode, which gives four alternatives and three ORs.
     */
    fun getDomainForProduct(query: String): Array<Any> =
        mutableListOf<Any>().apply {
            add("&")
            add(OEDomain.`in`("type", listOf("product", "consu")))
            add("|")
            if (ErpService.getInstance().isV9AndHigher) add("|")
            if (FieldsProvider.getInstance().isContainsField(ProductBarcodeMulti.getModel(), "name")) {
                addAll(
                    listOf(
                        "|",
                        OEDomain.iLike("barcode_ids", query)
                    )
                )
            }
            val filter = arrayOf(
                OEDomain.iLike("name", query),
                OEDomain.iLike("default_code", query),
            )
            addAll(filter)
            if (ErpService.getInstance().isV9AndHigher) add(OEDomain.iLike("barcode", query))
        }.toTypedArray()

    /**
     * Packages are matched on their name only.
     */
    fun getDomainForStockQuantPackage(query: String): Array<out Any> = arrayOf(
        OEDomain.iLike("name", query)
    )
}
