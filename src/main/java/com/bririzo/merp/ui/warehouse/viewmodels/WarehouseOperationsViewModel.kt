/*
 * Loads warehouses and stock picking types once, at construction, into two state flows for a
 * warehouse operations screen. Picking types are reshaped into a flat list in which each warehouse
 * header is followed by that warehouse's types, and other states pass through unchanged. The
 * synchronous helpers read the current snapshot of either flow, so they return empty, null or
 * false until loading succeeds. The pack and pick checks report whether any warehouse's pack or
 * pick type key is among the loaded picking type ids, and each check is timed with a performance
 * trace.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingTypesUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehousesUseCase
import com.bririzo.merp.ui.warehouse.model.OperationItemData
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WarehouseOperationsViewModel(
    private val getWarehousesUseCase: GetWarehousesUseCase,
    private val getStockPickingTypesUseCase: GetStockPickingTypesUseCase
) : ViewModel() {

    private val _warehouses = MutableStateFlow<UiState<List<Warehouse>>>(UiState.loading)
    private val _stockPickingTypes =
        MutableStateFlow<UiState<List<StockPickingType>>>(UiState.loading)

    /**
     * Because this is a getter, each read builds a new flow with stateIn in viewModelScope, and
     * that flow runs only while it has subscribers.
     */
    val operationsItemData: StateFlow<UiState<List<OperationItemData>>>
        get() = _stockPickingTypes.map { state ->
            if (state is UiState.Success) {
                val itemData = state.value.groupAsOperationItems()
                UiState.Success(itemData)
            } else {
                // Loading and other non-success states hold no list, so they are passed on with
                // only their type parameter changed.
                state as UiState<List<OperationItemData>>
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.Loading())

    /**
     * Picking types with a null id are dropped, and the list stays empty until a success state has
     * been loaded.
     */
    val pickingTypeIds: List<ErpId> get() = _stockPickingTypes.value.getOrNull()?.mapNotNull { it.id } ?: emptyList()

    init {
        loadWarehouses()
        loadPickingTypes()
    }

    private fun loadWarehouses() {
        viewModelScope.launch {
            // emitAll collects the use case's flow until it completes, so every state it emits
            // becomes the current value in turn.
            _warehouses.emitAll(getWarehousesUseCase())
        }
    }

    fun reloadPickingTypes() {
        loadPickingTypes()
    }

    fun getPickingTypeByBarcode(barcode: String): StockPickingType? {
        return _stockPickingTypes.value.getOrNull()?.find { it.barcode == barcode }
    }

    private fun loadPickingTypes() {
        viewModelScope.launch {
            // Each call starts a new collection and does not cancel an earlier one.
            _stockPickingTypes.emitAll(getStockPickingTypesUseCase())
        }
    }

    fun isPackContains(): Boolean {
        val trace = Trace.create("WarehouseOperationsViewModel.isPackContains")
        trace.start()
        try {
            // Example: ids [3, 5] and warehouses with pack type keys 5 and null give keys [5], so
            // the result is true. With no ids or no loaded warehouses, the chain yields null and
            // the elvis turns it into false.
            return pickingTypeIds.takeIf { it.isNotEmpty() }?.let { pickingTypeIds ->
                _warehouses.value.getOrNull()?.takeIf { it.isNotEmpty() }?.mapNotNull { it.packType?.key }
                    ?.any { pickingTypeIds.contains(it) }
            } ?: false
        } finally {
            trace.stop()
        }
    }

    fun isPickContains(): Boolean {
        val trace = Trace.create("WarehouseOperationsViewModel.isPickContains")
        trace.start()
        try {
            // Works like the pack check, but compares each warehouse's pick type key.
            return pickingTypeIds.takeIf { it.isNotEmpty() }?.let { pickingTypeIds ->
                _warehouses.value.getOrNull()?.takeIf { it.isNotEmpty() }?.mapNotNull { it.pickType?.key }
                    ?.any { pickingTypeIds.contains(it) }
            } ?: false
        } finally {
            trace.stop()
        }
    }

    // Each warehouse header is followed by the picking types of that warehouse.
    private fun List<StockPickingType>.groupAsOperationItems(): List<OperationItemData> {
        val trace = Trace.create("WarehouseOperationsViewModel.groupAsOperationItems")
        trace.start()
        try {
            // Types without a warehouse are removed here, which keeps the non-null assertion below
            // from throwing.
            val filtered = this.filter {
                it.warehouse != null
            }

            val groupedByWarehouse: Map<ErpIdPair, List<StockPickingType>> = filtered.groupBy {
                it.warehouse!!
            }

            // groupBy keeps warehouses in first-appearance order. For example, A(w1), B(w2), C(w1)
            // gives header w1, A, C, then header w2, B.
            return groupedByWarehouse.flatMap { (warehouse, types) ->
                listOf<OperationItemData>(OperationItemData.ItemHeader(warehouse)) +
                    types.map { OperationItemData.ItemPickingType(it) }
            }
        } finally {
            trace.stop()
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>
            ): T {
                // Each view model created by this factory gets its own repository instance, and
                // both use cases share it.
                val repository: WarehouseRepository = WarehouseRepositoryImpl()
                val gwuc = GetWarehousesUseCase(repository)
                val gsptuc = GetStockPickingTypesUseCase(repository)
                return WarehouseOperationsViewModel(gwuc, gsptuc) as T
            }
        }
    }
}
