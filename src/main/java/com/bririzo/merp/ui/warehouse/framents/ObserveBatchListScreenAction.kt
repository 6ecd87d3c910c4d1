/*
 * Collects the view model's batch list actions and turns each one into a UI effect on the
 * fragment: starting a batch, refreshing the adapter, opening the print chooser, or showing an
 * assignment dialog. The collect call suspends until the flow completes or the calling coroutine
 * is cancelled. Because of this, the screen reacts to actions only while that coroutine runs.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.PrintHelper

internal suspend fun BatchListFragment.observeBatchListScreenAction() {
    viewModel.batchListScreenAction.collect { action ->

        fun showProhibitReassignDialog(dialog: BatchListScreenAction.AssignWaveToCurrentUserDialog) {
            DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.assign_user_message, dialog.currentResponsible.value))
                .setOkAction(R.string.close, Runnable { dialog.onCancel() })
                .hideNegativeBtn()
                .show()
        }

        // Yes calls onAssign and no calls onCancel, so the wave is assigned only on an explicit
        // yes.
        fun showReassignConfirmationDialog(dialog: BatchListScreenAction.AssignWaveToCurrentUserDialog) {
            DialogUtil.confirmDialog(mActivity)
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.main_assign_user_message, dialog.currentResponsible.value))
                .setOkAction(R.string.toggle_yes, Runnable { dialog.onAssign() })
                .setNegativeAction(R.string.toggle_no) { dialog.onCancel() }
                .show()
        }

        // For StartTransfer, startBatch receives false only when the wave state is DONE. Any other
        // state, for example one not yet finished, passes true.
        when (action) {
            is BatchListScreenAction.StartTransfer ->
                startBatch(action.waveId, action.state != StockPickingWaveState.DONE)

            BatchListScreenAction.RefreshList -> {
                adapter.refresh()
            }

            is BatchListScreenAction.PrintWave ->
                PrintHelper(requireActivity() as AppCompatActivity)
                    .choosePrintDialogBatch(action.wave) {  }

            is BatchListScreenAction.AssignWaveToCurrentUserDialog -> {
                // The preference is read each time this action arrives, so a changed setting takes
                // effect on the next request.
                val isProhibitReassignTransfers = ErpPreference.isProhibitReassigningTransfers(mActivity)
                if (isProhibitReassignTransfers) showProhibitReassignDialog(action) else showReassignConfirmationDialog(action)
            }
        }
    }
}
