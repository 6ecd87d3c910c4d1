/*
 * Turns scanned RFID tags into display items and loads product images for them, keeping both as
 * maps in SavedStateHandle. onRfidTags skips tags already in the tag map and collects the tag use
 * case on Dispatchers.Default. processRfidTagItems merges each emission into the tag map and, on
 * success, fetches images for product ids not yet stored. rfidTagInfoItems joins both maps into
 * the sorted list shown to the user.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.GetProductImageUseCase
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.model.RfidTagInfoItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.productId
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.rfidTagToTagData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import com.bririzo.merp.util.saved
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val PRODUCT_IMAGE_STATES = "product_images_states"

private const val RFID_TAG_ITEM_STATES = "rfid_tag_item_states"

class RfidQuickInfoViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val getRfidTagItemUseCase: GetRfidTagItemUseCase,
    private val getProductImageUseCase: GetProductImageUseCase
) : ViewModel() {

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val savedStateHandle = this.createSavedStateHandle()
                val infoRepository = InfoRepositoryImpl()
                RfidQuickInfoViewModel(
                    savedStateHandle = savedStateHandle,
                    getRfidTagItemUseCase = GetRfidTagItemUseCase(
                        infoRepository,
                        CachedWarehouseTransferRepositoryImpl()
                    ),
                    getProductImageUseCase = GetProductImageUseCase(infoRepository)
                )
            }
        }
    }

    /**
     * Keyed by the raw tag string; its key set is what onRfidTags uses to skip tags already seen.
     */
    private var _rfidTagItemStates by savedStateHandle.saved<Map<String, RfidTagItemState>>(
        "rfid_tag_item_states",
        emptyMap()
    )
    /**
     * Same key as _rfidTagItemStates, so rfidTagInfoItems follows the values stored under that
     * key.
     */
    private val rfidTagItemStates = savedStateHandle.getStateFlow<Map<String, RfidTagItemState>>(
        "rfid_tag_item_states",
        emptyMap()
    )
    /**
     * Only grows through +=, and clear() leaves it alone, so an image fetched once is not
     * requested again.
     */
    private var _productImageStates by savedStateHandle.saved<Map<ErpId, UiState<String>>>(
        key = "product_images_states",
        defaultValue = emptyMap()
    )
    private val productImageStates = savedStateHandle.getStateFlow<Map<ErpId, UiState<String>>>(
        key = "product_images_states",
        initialValue = emptyMap()
    )

    /**
     * Recomputed when either map changes. An image is attached only if the tag has a product id,
     * its image state holds a value, and that value is non-empty. sortedBy is stable: tags A (no
     * product), B (product 7), C (product 9) give B, C, A.
     */
    val rfidTagInfoItems: StateFlow<List<RfidTagInfoItem>> = combine(rfidTagItemStates, productImageStates) { rfidTagStates, productImageStates ->
            rfidTagStates.values
                .map { rfidTagItemState ->
                    RfidTagInfoItem(
                        rfidTagItemState = rfidTagItemState,
                        productImageMedium = rfidTagItemState.productId
                            ?.let { productImageStates[it]?.getOrNull() }
                            ?.takeIf { it.isNotEmpty() }
                    )
                }
                // Items with a known product come first
                .sortedBy { it.rfidTagItemState.productId == null }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyList()
        )

    /**
     * Only tag states are dropped; cached product images stay, so rescanning the same products
     * does not refetch them.
     */
    fun clear() {
        _rfidTagItemStates = emptyMap()
    }

    fun onRfidTags(
        tags: List<String>,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean
    ) {
        if (tags.isEmpty()) return

        // Only tags that have not been resolved yet
        val tagsData = (tags - _rfidTagItemStates.keys)
        // Duplicates inside tags survive the subtraction; mapToState later collapses them into one
        // map entry per tag.
        if (tagsData.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.Default) {
                val rfidTagData = tagsData.map { it.rfidTagToTagData() }
                getRfidTagItemUseCase(
                    tags = rfidTagData,
                    eanNomenclatureSupport = eanNomenclatureSupport,
                    proprietaryNomenclatureSupport = proprietaryNomenclatureSupport
                )
                    .collect { processRfidTagItems(rfidTagData, it) }
            }
        }
    }

    /**
     * Runs once per use-case emission; the work is launched on viewModelScope, so map writes
     * happen on the main dispatcher, not on the Default thread that collected it.
     */
    private fun processRfidTagItems(
        rfidTagData: List<RfidTagData>,
        rfidTagItemsUiState: UiState<List<RfidTagItem>>
    ) {
        viewModelScope.launch {
            // += overwrites per tag, so a later Success or Error replaces an earlier Loading for
            // that tag; tags absent from a Success list keep their previous state.
            _rfidTagItemStates += mapToState(rfidTagData, rfidTagItemsUiState)
            if (rfidTagItemsUiState is UiState.Success) {
                val currentProductIds = _productImageStates.keys
                // Ids of the returned items, minus those already in the image map, deduplicated;
                // e.g. ids 5, 5, 7 with 7 known give [5].
                val productsData = rfidTagItemsUiState.value
                    .mapNotNull { it.productId }
                    .filter { it !in currentProductIds }
                    .toHashSet()
                    .toList()
                if (productsData.isEmpty()) return@launch

                // Child of the enclosing launch: images are fetched off the main thread and each
                // batch is merged back on Dispatchers.Main.immediate.
                launch(Dispatchers.Default) {
                    getProductImageUseCase(productsData)
                        .collect { images ->
                            withContext(Dispatchers.Main.immediate) { _productImageStates += images }
                        }
                }
            }
        }
    }

    /**
     * Error and Loading map every requested tag from the input tag data; Success maps only
     * returned items, keyed by each item's own rfidTagData tag.
     */
    private fun mapToState(
        rfidTagData: List<RfidTagData>,
        itemsUiState: UiState<List<RfidTagItem>>
    ): Map<String, RfidTagItemState> {
        return when (itemsUiState) {
            is UiState.Error -> rfidTagData.associate {
                it.tag to RfidTagItemState.Error(it)
            }
            is UiState.Loading -> rfidTagData.associate {
                it.tag to RfidTagItemState.Loading(it)
            }
            is UiState.Success -> itemsUiState.value.associate {
                it.rfidTagData.tag to RfidTagItemState.Success(it)
            }
        }
    }
}
