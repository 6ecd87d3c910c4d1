package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.AvailableQuantItem
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector for available stock quants when searching locations.
 * Presents location options to user and handles selection.
 */
class AvailableQuantsCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val productData: ErpRecord
) : FlowCollector<List<AvailableQuantItem>> {
    
    /**
     * Each emitted list gets its own dialog, and the selection callback captures that list, so
     * dialog indices always refer to it.
     */
    override suspend fun emit(value: List<AvailableQuantItem>) {
        // An empty list shows a wrong-scan message naming the product and ends here without
        // opening any dialog.
        if (value.isEmpty()) {
            // No available quants - all are reserved
            viewModel._warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ShowWrongScan(
                    R.string.all_quants_reserved, 
                    listOf(productData.name)
                )
            )
            return
        }

        // Define location selection callback
        val onSelect: (Int) -> Unit = { index ->
            val selected = value.getOrNull(index)
            val selectedQuant = selected?.quant
            if (selectedQuant != null) {
                // Zone checks run when the user picks an item, not when the dialog is built. An
                // out-of-range index or an item without a quant does nothing.
                if (viewModel.isInputZone() || viewModel.isInternalZone()) {
                    // Input and internal zones take over the location of the selected quant
                    selectedQuant.location?.let { location ->
                        viewModel.update(viewModel._transferProductData) {
                            // A quant without a location leaves transferLocation unchanged, but
                            // the search below still runs.
                            it.copy(destinationLocation = ErpRecord(location))
                        }
                    }
                    // onSelect is a plain callback, so the suspending search has to be launched in
                    // the view model scope.
                    viewModel.viewModelScope.launch {
                        searchAvailableQuantsOnSelectInternalOutgoingLocation(viewModel)
                    }
                } else if (viewModel.isConfirmSourceLocation() && viewModel.isChangeSourceLocation()) {
                    // Search for products available in selected source location
                    viewModel.searchQuantsForLocation(selectedQuant)
                } else {
                    viewModel.viewModelScope.launch {
                        searchAvailableQuantsOnSelectInternalOutgoingLocation(viewModel)
                    }
                }
            }
        }

        // Track analytics event
        viewModel.analyticsEvent("putaway_location_dialog")

        // Define dialog title based on zone type
        val dialogTitle = if (viewModel.isInputZone() || viewModel.isInternalZone()) {
            // Both titles pair a string resource with an empty argument list, because neither
            // title takes format arguments.
            R.string.locations_product_placed to emptyList<Any>()
        } else {
            R.string.label_on_hand to emptyList<Any>()
        }

        // Show location selection dialog
        viewModel._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.ShowChooseRecordDialog(
                title = dialogTitle,
                names = value.map { it.name },
                onSelect = {
                    viewModel.analyticsEvent("putaway_location_dialog_selected")
                    onSelect.invoke(it)
                }
            )
        )
    }
}
