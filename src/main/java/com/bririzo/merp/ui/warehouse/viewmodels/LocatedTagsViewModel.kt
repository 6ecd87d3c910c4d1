/*
 * Keeps a list of scanned tag states and publishes it filtered by an optional product id and lot
 * id, strongest signal first. Raw tag reads go through the lookup use case as one batch, and each
 * emission replaces the whole list, while already resolved items can be set directly. The list and
 * both filters are separate StateFlows combined into items, so a change to any of them recomputes
 * the visible list.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.GetRfidTagItemUseCase
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.lotId
import com.bririzo.merp.ui.warehouse.model.productId
import com.bririzo.merp.ui.warehouse.repositories.CachedWarehouseTransferRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LocatedTagsViewModel(
    private val getRfidTagItemUseCase: GetRfidTagItemUseCase,
) : ViewModel() {

    companion object {
        val Factory = viewModelFactory {
            initializer {
                LocatedTagsViewModel(
                    GetRfidTagItemUseCase(
                        infoRepository = InfoRepositoryImpl(),
                        warehouseTransferRepository = CachedWarehouseTransferRepositoryImpl()
                    )
                )
            }
        }
    }

    /**
     * Null means no filter on that field; the apply methods take non-null ids, so once set a
     * filter can only be changed, not cleared.
     */
    private val _productId: MutableStateFlow<ErpId?> = MutableStateFlow(null)
    private val _lotId: MutableStateFlow<ErpId?> = MutableStateFlow(null)
    private val _items: MutableStateFlow<List<RfidTagItemState>> = MutableStateFlow(emptyList())

    /**
     * A row stays only if it matches every filter that is set, then rssi sorts descending, e.g.
     * -45 comes before -70. WhileSubscribed(5_000) keeps the upstream running 5 s after the last
     * collector leaves, so a brief gap does not restart it; until the first emission the value is
     * an empty list.
     */
    val items: StateFlow<List<RfidTagItemState>> = combine(
        _items, _productId, _lotId
    ) { items, productId, lotId ->
        items
            .filter { tagItem ->
                productId == null || tagItem.productId == productId
            }
            .filter { tagItem ->
                lotId == null || tagItem.lotId == lotId
            }
            .sortedByDescending { tagItem ->
                tagItem.rfidTagData.rssi
            }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList()
    )

    /**
     * StateFlow skips values equal to the current one, so applying the same id again triggers no
     * recompute.
     */
    fun applyProductId(productId: ErpId) = _productId.update { productId }

    fun applyLotId(lotId: ErpId) = _lotId.update { lotId }

    /**
     * Replaces the current list rather than appending to it.
     */
    fun applyRfidTagItems(rfidTagItems: List<RfidTagItem>) {
        _items.update { rfidTagItems.map { RfidTagItemState.Success(it) } }
    }

    fun applyRfidTagData(
        rfidTagDataList: List<RfidTagData>,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean,
    ) {
        // An empty batch leaves the current list as it is instead of clearing it.
        if (rfidTagDataList.isEmpty()) {
            return
        }

        // Here the collector itself runs on Default; MutableStateFlow.update is atomic, so writing
        // from this thread is allowed.
        viewModelScope.launch(Dispatchers.Default) {
            getRfidTagItemUseCase.invoke(
                tags = rfidTagDataList,
                eanNomenclatureSupport = eanNomenclatureSupport,
                proprietaryNomenclatureSupport = proprietaryNomenclatureSupport
            ).collect { state ->
                val newItems = when (state) {
                    is UiState.Error -> rfidTagDataList.map { RfidTagItemState.Error(it) }
                    is UiState.Loading -> rfidTagDataList.map { RfidTagItemState.Loading(it) }
                    is UiState.Success -> state.data.map { RfidTagItemState.Success(it) }
                }
                // Each emission swaps the full list: on Loading or Error every input read shows
                // that state, on Success the returned items become the rows, so their count can
                // differ from the number of reads.
                _items.update { newItems }
            }
        }
    }

}
