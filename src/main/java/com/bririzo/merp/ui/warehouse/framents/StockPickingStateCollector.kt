/*
 * Maps each UiState of stock-picking data onto the fragment's loading view. Loading shows it,
 * while Error and Success hide it. Success also passes the pack count, the picking and its list
 * items to the fragment's update methods.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View

import com.bririzo.merp.ui.warehouse.model.StockPickingData
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class StockPickingStateCollector(private val fragment: StockPickingDetailsFragment) :
    FlowCollector<UiState<StockPickingData>> {
    /**
     * Every branch reads the fragment's binding, so states must only arrive while the fragment's
     * view exists.
     */
    override suspend fun emit(value: UiState<StockPickingData>) {
        return when (value) {
            is UiState.Error -> setHide()
            is UiState.Loading -> setLoading()
            is UiState.Success -> setReady(value.value)
        }
    }

    private fun setHide() {
        fragment.apply {
            binding.loadingView.visibility = View.GONE
        }
    }

    private fun setLoading() {
        fragment.apply {
            binding.loadingView.visibility = View.VISIBLE
        }
    }

    private fun setReady(data: StockPickingData) {
        fragment.apply {
            binding.loadingView.visibility = View.GONE
        }
        fragment.apply {
            updatePackCount(data.packCount)
            updateButton(data.picking, data.stockPickingListItems)
        }
    }
}
