/*
 * Takes pickings from a flow and writes each one into the view model's _createWaveListItems, then
 * asks the screen for the next barcode scan. Outside MODE_PICKING_WAVE, the picking fills the
 * first batch item that has no picking yet. In picking-wave mode, it is put at the front of the
 * list as a new wave item. The screen action is emitted in its own coroutine on viewModelScope, so
 * emit returns without waiting for it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListItem
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenAction
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PickingWaveItemCollector(
    private val viewModel: PickingWaveCreationViewModel,
    private val currentItems: List<CreateWaveListItem>
) : FlowCollector<StockPicking> {

    override suspend fun emit(value: StockPicking) {

        val picking = value

        if (viewModel.waveCreationMode != WaveCreationMode.MODE_PICKING_WAVE) {

            // The search uses the list snapshot given at construction, not the live state. If that
            // snapshot has no empty batch item, the list is left as it is and no scan is
            // requested.
            val existingCreateItem = currentItems
                .filterIsInstance<CreateWaveListItem.CreateBatchPickingItem>()
                .firstOrNull { it.stockPicking == null }

            existingCreateItem?.let { createItem ->
                viewModel._createWaveListItems.update {
                    it.map { item ->
                        if (item is CreateWaveListItem.CreateBatchPickingItem && item == createItem) {
                            item.copy(stockPicking = picking)
                        } else {
                            item
                        }
                    }
                }

                viewModel.viewModelScope.launch {
                    viewModel._screenAction.emit(
                        PickingWaveCreationScreenAction.ExpectedBarcodeScan
                    )
                }
            }

        } else {

            viewModel._createWaveListItems.update { currentList ->
                listOf(CreateWaveListItem.CreatePickingWaveItem(picking)) + currentList
            }

            viewModel.viewModelScope.launch {
                viewModel._screenAction.emit(
                    PickingWaveCreationScreenAction.ExpectedBarcodeScan
                )
            }
        }
    }
}
