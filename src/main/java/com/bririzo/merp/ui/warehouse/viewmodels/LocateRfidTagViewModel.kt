/*
 * Holds the single RFID tag being located in a SavedStateHandle under one key and exposes it as a
 * StateFlow. A tag arrives either already resolved, so applyRfidTagItem stores Success directly,
 * or as raw tag data, so applyEpc runs the lookup use case and stores each Loading, Error or
 * Success it emits. Both paths write the same key, so the latest write wins. The companion factory
 * builds the view model with new repository instances on each creation.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * The one saved-state key that the flow reads and both apply methods write; renaming it means
 * state saved under the old name is not found on restore.
 */
private const val RFID_TAG_ITEM_STATE = "rfid_tag_item_state"

/**
 * The tag being located, kept in the saved state so it outlives the process.
 */
class LocateRfidTagViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val getRfidTagItemUseCase: GetRfidTagItemUseCase,
) : ViewModel() {

    /**
     * Emits null when nothing was saved, otherwise the last state written under the key.
     */
    val rfidTagItemState: StateFlow<RfidTagItemState?> =
        savedStateHandle.getStateFlow<RfidTagItemState?>(RFID_TAG_ITEM_STATE, null)

    /**
     * Null until a tag item or an EPC is applied.
     */
    val rfidTagData: RfidTagData?
        get() = rfidTagItemState.value?.rfidTagData

    /**
     * The item is already resolved, so no lookup runs; a collection started earlier by applyEpc
     * that is still running can still write after this.
     */
    fun applyRfidTagItem(rfidTagItem: RfidTagItem) {
        savedStateHandle[RFID_TAG_ITEM_STATE] = RfidTagItemState.Success(rfidTagItem)
    }

    /**
     * Resolves the tag off the main thread; the state follows loading, then the item or an error.
     */
    fun applyEpc(
        tagData: RfidTagData,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean,
    ) {
        // Each call launches a new collection without cancelling earlier ones; it ends when the
        // use-case flow completes or the view model is cleared.
        viewModelScope.launch {
            // flowOn moves only the upstream lookup to Default; the collect block that writes the
            // saved state runs on viewModelScope's main dispatcher. Error and Loading keep the
            // input tagData, so the screen still knows which tag is meant, e.g. Loading(tagData)
            // followed by Success(item).
            getRfidTagItemUseCase(tagData, eanNomenclatureSupport, proprietaryNomenclatureSupport)
                .flowOn(Dispatchers.Default)
                .collect { state ->
                    savedStateHandle[RFID_TAG_ITEM_STATE] = when (state) {
                        is UiState.Error -> RfidTagItemState.Error(tagData)
                        is UiState.Loading -> RfidTagItemState.Loading(tagData)
                        is UiState.Success -> RfidTagItemState.Success(state.value)
                    }
                }
        }
    }

    companion object {
        @JvmStatic
        fun getFactory(owner: SavedStateRegistryOwner): ViewModelProvider.Factory =
            object : AbstractSavedStateViewModelFactory(owner, null) {
                // The cast is unchecked: whatever modelClass is asked for, a
                // LocateRfidTagViewModel is returned.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T = LocateRfidTagViewModel(
                    savedStateHandle = handle,
                    getRfidTagItemUseCase = GetRfidTagItemUseCase(
                        InfoRepositoryImpl(),
                        CachedWarehouseTransferRepositoryImpl()
                    ),
                ) as T
            }
    }
}
