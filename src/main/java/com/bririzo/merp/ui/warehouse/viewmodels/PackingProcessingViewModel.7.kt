package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.Label.StringLabel
import com.bririzo.merp.ui.warehouse.Label.StringResLabel
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem.PackingLineCard
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem.PackingLineTitle
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter.PackingItem
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel : ViewModel() {
    private var stockPackageLevels: List<StockPackageLevel>? = null
    private var stockPicking: StockPicking? = null
    private var packingItems: MutableList<PackingItem> = mutableListOf()
    private var packingLineItems: MutableList<PackingLineItem> = mutableListOf()

    /**
     * Has no replay, so an action emitted while nothing collects is lost.
     */
    private val _packingProcessingScreenAction = MutableSharedFlow<PackingProcessingScreenAction>()

    fun showToast(res: Int, args: List<String> = emptyList()) {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(
                PackingProcessingScreenAction.ShowToast(res, *args.toTypedArray())
            )
        }
    }

    fun checkManualInputPossible(packingItem: PackingLineItem.PackingLineCard) {
        val picking = stockPicking
        if (StockPicking.isReady(picking)) {
            // With manual editing off, only a toast is shown and the picking stays unassigned.
            if (!isManualEditing()) {
                showToast(R.string.you_cannot_change_qty_manually)
                return
            }

            // The dialog opens only after the user is assigned to the picking, from the callback.
            assignUserIfNeed(picking!!, Runnable { showNumberDialog(packingItem) })
        }
    }

    fun updatePackingLineOrder(newList: List<PackingLineItem>) {
        // A reordered list is kept only in grouped mode; otherwise the order is not stored.
        if (isGroupLines()) {
            packingLineItems = newList.toMutableList()
        }
    }

    private fun showNumberDialog(packingItem: PackingLineItem.PackingLineCard) {
        // Readiness is checked again because this runs from the assignment callback, not straight
        // away.
        if (StockPicking.isReady(stockPicking)) {
            viewModelScope.launch {
                _packingProcessingScreenAction.emit(
                    PackingProcessingScreenAction.ShowNumberDialog(packingItem)
                )
            }
        }
    }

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
                        .filter { obj: PackOperation? -> obj!!.isPicked }.toList()

                // Packed qty sums only picked sub-operations; the total sums all of them.
                // Sub-operations of 3 and 1.5 picked plus 4 unpicked give packed 4.5 and total
                // 8.5. An empty list gives 0 for both.
                val qtyPacked = packWithOdoo11Opers.stream()
                    .map { pickedOdoo11: PackOperation? -> pickedOdoo11!!.productUomQTY }
                    .reduce { obj: Float?, augend: Float? -> java.lang.Float.sum(obj!!, augend!!) }
                    .orElse(0f)

                val totalQty = packOperation.packOperationsOdoo11.stream()
                    .map { pickedOdoo11: PackOperation? -> pickedOdoo11!!.productUomQTY }
                    .reduce { obj: Float?, augend: Float? -> java.lang.Float.sum(obj!!, augend!!) }
                    .orElse(0f)

                // qtyPacked is passed twice, as both the current and the initial packed value.
                list.add(
                    PackingLineCard(
                        packOperation.id!!,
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

    private fun prepareOperations(operations: List<PackOperation>): MutableList<PackingItem> {
        val preparedItems: MutableList<PackingItem> = mutableListOf<PackingItem>()
        var prevPackId: ErpIdPair? = null
        for (packOperation in operations) {
            val packId = packOperation.destinationPackage
            // Operations are grouped by runs of the same destination package, so a header is added
            // only where the package changes. The same package appearing again later gets a second
            // header.
            if (ValueHelper.eq(prevPackId, packId)) {
                // The placeholder title is added only when the leading operations have no package
                // and the picking is not done; preparedItems.isEmpty() keeps it to one, at the
                // top. stockPicking must be set before this runs.
                if (stockPicking!!.state != StockPickingState.DONE && prevPackId == null && preparedItems.isEmpty()) {
                    val item = PackingItem(
                        null, true, StringResLabel(R.string.waiting_to_put_in_pack), false
                    )
                    preparedItems.add(item)
                }
            } else {
                // A change back to no package adds no header, so those lines follow the previous
                // package's header.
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

        // Keeps the grouped items as a side effect, on top of returning them.
        this.packingItems = preparedItems
        return preparedItems
    }

    // events

    fun showValidateDialog() {
        checkValidatePossible(Runnable {
            viewModelScope.launch {
                _packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowValidateDialog)
            }
        })
    }

    fun closeNote() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.CloseNote)
        }
    }

    fun unpackPackage(stockPackageLevel: StockPackageLevel) {
        viewModelScope.launch {
            // The counter goes up before the call and down in both callbacks. On success the
            // reload starts before the decrement.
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

    fun unpackAll(context: Context) {
        // Takes the title of every header row. Nothing is sent when there are none.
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
}
