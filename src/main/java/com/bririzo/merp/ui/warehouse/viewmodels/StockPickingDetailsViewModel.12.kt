package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.util.StartTransferEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update

class StockPickingDetailsViewModel(
    picking: StockPicking,
    private val stockPickingType: StockPickingType,
    private val initialData: WarehouseTransferInitialData?,
    private var openItemByScannedCode: String?,
    private val autoOpen: Boolean,
) : ViewModel() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getFactory(
            stockPickingType: StockPickingType,
            stockPicking: StockPicking,
            data: WarehouseTransferInitialData? = null,
            autoOpen: Boolean = false,
            openItemByScannedCode: String? = null,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is not checked, so this factory only fits requests for
                 * StockPickingDetailsViewModel.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return StockPickingDetailsViewModel(
                        picking = stockPicking,
                        stockPickingType = stockPickingType,
                        initialData = data,
                        openItemByScannedCode = openItemByScannedCode,
                        autoOpen = autoOpen,
                    ) as T
                }
            }
        }
    }

    private val startTransferEvent: SharedFlow<StartTransferEvent> = MutableSharedFlow()

    private val _picking = MutableStateFlow(RevisionedPicking(0, picking))

    /**
     * Picking together with a revision that is increased on every change.
     */
    private data class RevisionedPicking(
        val revision: Int,
        val picking: StockPicking,
    )

    fun clearCache() {
        val id = pickingValue.id
        CacheService.removeTransferCacheData(id)
    }

    private fun calculateSkuAndItems(
        operationsToPick: List<StockMoveAdapter.ListItem>, completeOperations: List<StockMoveAdapter.ListItem>
    ): SkuAndItemsData {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.calculateSkuAndItems")
        // distinctBy keeps an operation that appears in both lists from being counted twice.
        val allData: List<PackOperation> = (operationsToPick + completeOperations)
            .mapNotNull { it.packOperation }
            .distinctBy { it.id }

        // Each operation counts the larger of planned and done quantity. For example, productQTY 3
        // with doneQTY 5 adds 5.
        val result = SkuAndItemsData(
            allData.size,
            allData.map { it.productQTY.coerceAtLeast(it.doneQTY) }.sum(),
        )
        trace.stop()
        return result
    }

    // ==========================================================================
    // Suggest-Next-Product Bridge
    // ==========================================================================

    sealed interface SuggestNextProductResult {
        data object AutoValidateOrReload : SuggestNextProductResult
        @JvmInline
        value class StartTransfer(val startTransferEvent: StartTransferEvent) : SuggestNextProductResult
    }

    /**
     * The transform must return the same instance to mean "no change", because only a reference
     * check is done. MutableStateFlow.update may run the lambda more than once under contention,
     * so transform should have no side effects.
     */
    private fun updatePicking(transform: StockPicking.() -> StockPicking) {
        _picking.update { current ->
            val updated = current.picking.transform()
            if (updated === current.picking) {
                current
            } else {
                // Bumping the revision makes each change a distinct state value, so StateFlow
                // still emits even when the new picking equals the old one.
                current.copy(
                    revision = current.revision + 1,
                    picking = StockPicking(current.picking).apply {
                        putAll(updated)
                    },
                )
            }
        }
    }

}
