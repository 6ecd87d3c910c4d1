/*
 * Drives a screen that reads RFID tags, looks up what each one holds, lets the user choose tags
 * and a product, then rewrites the chosen tags with new EPCs built from the product's barcode and
 * a serial. Each private delegated property and the public StateFlow beside it use the same
 * SavedStateHandle key, so assigning the property changes what the UI observes. Tags arrive
 * through applyRfidTags and a product through applyProduct; writeTags needs both before it does
 * anything. Loading and error states share one flow, which is split into loadingState and error
 * for the UI.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.buildTry
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.flatMap
import com.bririzo.merp.remote.map
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.WriteTagResult
import com.bririzo.merp.ui.scan.util.BarcodeUtil
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWriteRfidProductDataUseCase
import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.WriteRfidProductData
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.Sgtin
import com.bririzo.merp.util.encodeToRfidTag
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.saved
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val COMPANY_PREFIX_LENGTH = "company_prefix_length"
private const val FILTER = "filter"
private const val MANUAL_SERIALS = "custom_serials"
private const val RFID_TAG_ITEMS = "rfid_tag_items"
private const val SELECTED_TAGS = "selected_tags"
private const val WRITE_RFID_PRODUCT_DATA = "write_rfid_product_data"

class WriteRfidTagsViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val rfidHandler: () -> RfidHandler,
    private val getRfidTagItemUseCase: GetRfidTagItemUseCase,
    private val getWriteRfidProductDataUseCase: GetWriteRfidProductDataUseCase,
) : ViewModel() {

    /**
     * Has no replay, so an action emitted while nothing collects is dropped.
     */
    private val _writeRfidScreenAction = MutableSharedFlow<WriteRfidScreenAction>()
    val writeRfidScreenAction: Flow<WriteRfidScreenAction> = _writeRfidScreenAction

    private val _loadingState = MutableSharedFlow<LoadingState>()
    /**
     * Non-loading states map to null, and the 200 ms debounce hides short jobs: Loading followed
     * by NotLoading within 100 ms never shows a spinner.
     */
    val loadingState: StateFlow<LoadingState.Loading?> =
        _loadingState.map { it as? LoadingState.Loading }
            .distinctUntilChanged()
            .debounce(200)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Has no replay either, so an error is seen only by a collector that is active at the moment
     * it is emitted.
     */
    val error: Flow<LoadingState.Error> = _loadingState.mapNotNull { it as? LoadingState.Error }

    private var _manualSerials: Map<String, String>? by saved(savedStateHandle, "custom_serials", null)
    val manualSerials = savedStateHandle.getStateFlow<Map<String, String>?>("custom_serials", null)

    internal var _writeRfidProductData: WriteRfidProductData? by saved(savedStateHandle, "write_rfid_product_data", null)
    val writeRfidProductData = savedStateHandle.getStateFlow<WriteRfidProductData?>("write_rfid_product_data", null)
    /**
     * Stays null until product data has been loaded.
     */
    val productName = writeRfidProductData.map { it?.productName }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    /**
     * Read again on every encode in encodeAndWriteToTag, so a change takes effect on the next tag
     * written.
     */
    private var _companyPrefix: Int by saved(savedStateHandle, "company_prefix_length", 7)
    val companyPrefix = savedStateHandle.getStateFlow<Int>("company_prefix_length", 7)
    private var _filter: Int by saved(savedStateHandle, "filter", 1)
    val filter = savedStateHandle.getStateFlow<Int>("filter", 1)
    private var _selectedTags: Set<String> by saved(savedStateHandle, "selected_tags", emptySet())
    val selectedTags = savedStateHandle.getStateFlow<Set<String>>("selected_tags", emptySet())
    /**
     * Keyed by tag string; each entry holds the lookup state of that tag.
     */
    internal var _rfidTagItems: Map<String, RfidTagItemState> by saved(savedStateHandle, "rfid_tag_items", emptyMap())
    val rfidTagItems = savedStateHandle.getStateFlow<Map<String, RfidTagItemState>>("rfid_tag_items", emptyMap())
    /**
     * Child of the ViewModel's job, so every lookup runs under it and ends with the scope or when
     * clear() cancels it.
     */
    private var lookupParentJob = Job(viewModelScope.coroutineContext[Job])
    val checkedRfidTagItemStates = combine(
        rfidTagItems.debounce(300), selectedTags, manualSerials
    ) { items, selectedTags, serials ->
        CheckedRfidTagItemStatesCombiner()(items, selectedTags, serials)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    val checkedToAll = combine(selectedTags, rfidTagItems) { checked, all ->
        checked.count { it in all } to all.count { it.value is RfidTagItemState.Success }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0 to 0)

    val writeEnabled = combine(writeRfidProductData, selectedTags) { data, selectedTags ->
        data != null && selectedTags.isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    fun getRfidTagItem(rfidTagData: RfidTagData): RfidTagItem? {
        // Pending or failed lookups give null.
        val state = _rfidTagItems[rfidTagData.tag] as? RfidTagItemState.Success ?: return null
        return state.rfidTagItem
    }

    fun applyCompanyPrefix(companyPrefix: Int) {
        _companyPrefix = companyPrefix
    }

    fun applyFilter(filter: Int) {
        _filter = filter
    }

    fun applyProduct(productId: ErpId) {
        // Picking the product that is already loaded starts no new request.
        if (_writeRfidProductData?.productId == productId) return

        viewModelScope.launch(Dispatchers.Default) {
            // Stores every value delivered for the product as the current product data.
            getWriteRfidProductDataUseCase(productId).collectUiState(_loadingState) {
                _writeRfidProductData = it
            }
        }
    }

    fun applyManualSerial(tag: String, serial: String?) {
        // A null or empty serial removes the tag's entry, and does nothing when no map exists yet;
        // otherwise a copied map gets the new value.
        if (serial.isNullOrEmpty()) _manualSerials?.let { map -> _manualSerials = map - tag }
        else _manualSerials = (_manualSerials?.toMutableMap() ?: mutableMapOf()).apply { this[tag] = serial }
    }

    fun checkItem(epc: String, isChecked: Boolean) {
        _selectedTags = if (isChecked) _selectedTags + epc else _selectedTags - epc
    }

    fun checkAll(isChecked: Boolean) {
        // Selects every known tag, including those whose lookup failed.
        _selectedTags = if (isChecked) _rfidTagItems.keys.toHashSet() else emptySet()
    }

    fun applyRfidTags(tags: Collection<RfidTagData>, eanNomenclatureSupport: Boolean, proprietaryNomenclatureSupport: Boolean) {
        if (tags.isEmpty()) return

        val currentTags = _rfidTagItems.keys
        // When the input repeats a tag, the last entry wins; tags already known are dropped, and
        // an empty result becomes null so nothing is launched.
        val newTags = tags.associateBy(RfidTagData::tag).filterKeys { it !in currentTags }.takeIf(Map<*, *>::isNotEmpty)

        newTags?.let { newTagItems ->
            _selectedTags += newTagItems.keys
            // Running under lookupParentJob lets clear() cancel lookups still in flight.
            viewModelScope.launch(Dispatchers.Default + lookupParentJob) {
                // collectLatest cancels the handler for an older emission when a newer one
                // arrives.
                getRfidTagItemUseCase(newTagItems.values, eanNomenclatureSupport, proprietaryNomenclatureSupport).collectLatest {
                    WriteRfidTagsStateHandler(newTagItems, this@WriteRfidTagsViewModel)(it)
                }
            }
        }
    }

    fun writeTags(eanNomenclatureSupport: Boolean, proprietaryNomenclatureSupport: Boolean) {
        val wrfidProductData = _writeRfidProductData ?: return
        val checked = _selectedTags.takeIf(Set<*>::isNotEmpty) ?: return
        // Uses the first barcode that is already EAN-14 or that converts to one. With
        // eanNomenclatureSupport set, every other barcode takes the UPC/EAN branch, and the
        // proprietary branch is never reached.
        val barcode = wrfidProductData.barcodes.firstNotNullOfOrNull {
            when {
                BarcodeUtil.isEAN14(it) -> it
                eanNomenclatureSupport -> BarcodeUtil.upcEanToEan14(it)
                proprietaryNomenclatureSupport && it.length < 14 -> BarcodeUtil.bringBarcodeToEAN14(it)
                else -> null
            }
        }
        if (barcode == null) {
            // emit suspends, so the error is sent from a coroutine.
            viewModelScope.launch {
                _loadingState.emit(LoadingState.Error(R.string.message_only_ean_13_14_barcodes_allowed_rfid))
            }
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            // Snapshot of the manual serials, used for the whole run.
            val manualSerials = _manualSerials
            // Collects every serial already in use for this barcode, from read tags with a
            // matching GTIN, the product's lot names and the manual serials, so that generated
            // serials avoid them.
            val lotNames = _rfidTagItems.values.mapNotNullTo(HashSet()) {
                it.rfidTagData.sgtin?.takeIf { sgtin -> sgtin.gtin == barcode }?.serial
            }.apply { wrfidProductData.lotNames.let(::addAll); manualSerials?.values?.let(::addAll) }

            val oldToNewTagData = buildMap(checked.size) {
                // Progress is index * 100 / size; with 4 tags it reports 0, 25, 50 and 75, then
                // NotLoading.
                checked.forEachIndexed { index, tag ->
                    _loadingState.emit(LoadingState.Loading(R.string.progress_loading_format, listOf(index * 100f / checked.size)))
                    // A tag missing from the items is skipped, and a failed write is left out of
                    // the map, so it stays selected.
                    val writeResult = _rfidTagItems[tag]?.rfidTagData?.let { oldTag ->
                        val lotName = manualSerials?.get(tag) ?: generateLotName(lotNames)
                        encodeAndWriteToTag(oldTag, barcode, lotName)
                    } ?: return@forEachIndexed

                    if (writeResult is Try.Success) {
                        val newTag = writeResult.value
                        // Adding each written serial keeps later generated serials in this run
                        // unique.
                        newTag.sgtin?.serial?.let(lotNames::add)
                        put(tag, newTag)
                    }
                }
            }
            _loadingState.emit(LoadingState.NotLoading)
            // When no tag was written, the selection, serials and items stay as they were.
            if (oldToNewTagData.isEmpty()) return@launch

            _selectedTags -= oldToNewTagData.keys
            _manualSerials = manualSerials?.minus(oldToNewTagData.keys)
            // The snackbar appears only when every selected tag was written.
            if (oldToNewTagData.size == checked.size)
                _writeRfidScreenAction.emit(WriteRfidScreenAction.ShowSnackbar(R.string.message_all_labels_have_been_written))

            _rfidTagItems = _rfidTagItems.toMutableMap().apply {
                // The old EPC key is removed and the tag is stored under its new EPC, already
                // resolved to the chosen product, so no new lookup is needed; the new key is not
                // selected.
                keys.removeAll(oldToNewTagData.keys)
                oldToNewTagData.values.forEach { newTag ->
                    this[newTag.tag] = RfidTagItemState.Success(
                        RfidTagItem.Product(newTag, ErpIdPair(wrfidProductData.productId, wrfidProductData.productName))
                    )
                }
            }
        }
    }

    fun getManualSerial(tag: String): String? {
        return _manualSerials?.get(tag)
    }

    fun clear() {
        // A cancelled Job cannot start new children, so a fresh child of the scope's job replaces
        // it.
        lookupParentJob.cancel()
        lookupParentJob = Job(viewModelScope.coroutineContext[Job])
        _rfidTagItems = emptyMap()
        _selectedTags = emptySet()
        _manualSerials = null
    }

    private suspend fun encodeAndWriteToTag(tag: RfidTagData, barcode: String, serial: String): Try<RfidTagData> {
        // Setting sgtin on the result lets later writes find this serial among the used ones for
        // the barcode.
        return encodeToRfidTag(barcode, serial, _companyPrefix, _filter)
            .flatMap { encoded -> writeTag(tag, encoded) }
            .map { it.copy(sgtin = Sgtin(barcode, serial)) }
    }

    private suspend fun writeTag(oldTag: RfidTagData, newEpc: String): Try<RfidTagData> = withContext(Dispatchers.Default) {
        // Getting the handler is wrapped in buildTry; a write result other than
        // WriteTagResult.Success becomes null before the last notNull.
        buildTry { rfidHandler() }.notNull()
            .map { handler -> handler.writeTag(oldTag, newEpc) }
            .map { it.writtenTagOrNull() }
            .notNull()
    }

    private fun WriteTagResult.writtenTagOrNull(): RfidTagData? = (this as? WriteTagResult.Success)?.tag

    private fun generateLotName(currentLotNames: Set<String>): String {
        // Draws random serials until one is not in the given set; with 2^38 possible values, a
        // clash is rare.
        while (true) {
            // Serial numbers are limited to 38 bits (0 until 2^38)
            val candidate = Random.nextLong(0, 274877906944L).toString()
            if (candidate !in currentLotNames) return candidate
        }
    }

    companion object {
        /**
         * Each ViewModel gets its own use cases, built on new repository instances, and the
         * SavedStateHandle from the factory.
         */
        fun getFactory(
            savedStateRegistryOwner: SavedStateRegistryOwner,
            rfidHandler: () -> RfidHandler
        ): AbstractSavedStateViewModelFactory =
            object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
                // The cast is unchecked because the factory always builds a
                // WriteRfidTagsViewModel, whatever class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                    WriteRfidTagsViewModel(
                        handle, rfidHandler, GetRfidTagItemUseCase(InfoRepositoryImpl(), CachedWarehouseTransferRepositoryImpl()),
                        GetWriteRfidProductDataUseCase(InfoRepositoryImpl(), CachedWarehouseTransferRepositoryImpl())
                    ) as T
            }
    }
}
