package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows, updates or hides the fragment's progress dialog for each [LoadingState] and reports
 * errors through [PackingProcessingFragment.showWrongScan].
 */
internal class LoadingStateCollector<T>(
    private val fragment: PackingProcessingFragment,
    private val scope: CoroutineScope
) : FlowCollector<LoadingState> {

    override suspend fun emit(state: LoadingState) {
        // An open dialog only gets its message replaced, so consecutive Loading states share one
        // dialog.
        if (state is LoadingState.Loading) {
            val progress = fragment.progressDialog
            if (progress != null) {
                DialogUtil.setMessage(progress, fragment.getString(state.resId))
            } else {
                fragment.progressDialog = DialogUtil.showProgress(state.resId)
            }
        }
        if (state is LoadingState.Error) {
            val progress = fragment.progressDialog
            if (progress != null) {
                DialogUtil.hideDialog(progress)
                // Cleared so the next Loading opens a fresh dialog instead of updating a hidden
                // one.
                fragment.progressDialog = null
            }
            // Without a message resource the error only closes the dialog.
            val errResId = state.resId ?: return
            fragment.showWrongScan(fragment.getString(errResId, *state.args.toTypedArray()))
        }
        if (state is LoadingState.NotLoading) {
            val progress = fragment.progressDialog
            if (progress != null) {
                DialogUtil.hideDialog(progress)
                fragment.progressDialog = null
            }
        }
    }
}
