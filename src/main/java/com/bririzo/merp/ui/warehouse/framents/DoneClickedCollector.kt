/*
 * Reacts to the result of an assigned-user check for a batch list entry. On success, and only if
 * the entry is not already done, it asks the user to confirm closing it, then validates it through
 * the view model. The prompt text depends on the list type.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class DoneClickedCollector(
    private val fragment: BatchListFragment,
    private val item: BatchPickingItem
) : FlowCollector<UiState<Unit>> {

    override suspend fun emit(uiState: UiState<Unit>) {
        // Any other state, including loading or failure, shows nothing.
        if (uiState == UiState.Success(Unit)) {
            val messageRes = when (fragment.viewModel.listType) {
                ListType.PICKING_WAVE -> R.string.close_wave_message
                ListType.CLUSTER_PICKING -> R.string.close_cluster_message
                else -> R.string.close_batch_message
            }
            if (item.state != StockPickingWaveState.DONE) {
                DialogUtil.confirmDialog(fragment.requireContext())
                    .setTitle(item.name)
                    .setMessage(messageRes)
                    .setOkAction(Runnable {
                        // Runs only when the user confirms, and reads the context at that moment.
                        fragment.viewModel.validateBatch(
                            fragment.requireContext(),
                            item.id
                        )
                    })
                    .show()
            }
        }
    }
}
