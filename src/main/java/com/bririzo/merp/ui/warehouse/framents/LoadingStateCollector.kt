/*
 * Turns a LoadingState flow into progress and error UI for one of three screens. Each public
 * constructor sets one target and leaves the other two null, so emit sends each state to the
 * matching private overload. The batch list only toggles a loading view. The packing fragment
 * keeps one progress dialog and reuses it with a new message. The quality check dialog replaces
 * its progress dialog on each Loading state.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.core.view.isVisible
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.showSnackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class LoadingStateCollector private constructor(
    private val fragment: BatchListFragment?,
    private val processingFragment: PackingProcessingFragment?,
    private val dialog: QualityCheckDialog?
) : FlowCollector<LoadingState> {

    constructor(fragment: BatchListFragment) : this(fragment, null, null)

    /**
     * Shows, updates or hides the fragment's progress dialog for each [LoadingState] and reports
     * errors through [PackingProcessingFragment.showWrongScan].
     */
    constructor(fragment: PackingProcessingFragment, scope: CoroutineScope) : this(null, fragment, null)

    constructor(dialog: QualityCheckDialog) : this(null, null, dialog)

    override suspend fun emit(value: LoadingState) {
        fragment?.let { emit(it, value) }
        processingFragment?.let { emit(it, value) }
        dialog?.let { emit(it, value) }
    }

    private fun emit(fragment: BatchListFragment, loadingState: LoadingState) {
        fragment.binding.loadingView.isVisible = (loadingState is LoadingState.Loading)
    }

    private fun emit(fragment: PackingProcessingFragment, state: LoadingState) {
        if (state is LoadingState.Loading) {
            val progress = fragment.progressDialog
            if (progress != null) {
                // An open dialog is reused and only its message changes, so repeated Loading
                // states do not stack dialogs.
                DialogUtil.setMessage(progress, fragment.getString(state.resId))
            } else {
                fragment.progressDialog = DialogUtil.showProgress(state.resId)
            }
        }
        if (state is LoadingState.Error) {
            val progress = fragment.progressDialog
            if (progress != null) {
                DialogUtil.hideDialog(progress)
                // Cleared so the next Loading state opens a new dialog.
                fragment.progressDialog = null
            }
            // An Error without a message resource stops here, after the dialog has been closed.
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

    private fun emit(dialog: QualityCheckDialog, value: LoadingState) {
        when (value) {
            is LoadingState.Error -> {
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
                // The error text is formatted with the state's args; with no resource id there is
                // no snackbar.
                val message = value.resId?.let { resId ->
                    dialog.getString(resId, *value.args.toTypedArray())
                }

                if (message != null) {
                    dialog.binding.root.showSnackbar(message)
                }
            }
            is LoadingState.Loading -> {
                // Any earlier dialog is hidden first so that only one is on screen.
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
                dialog.progressDialog = DialogUtil.showProgress(value.resId)
            }

            LoadingState.NotLoading -> {
                // The field still holds the hidden dialog until the next Loading state replaces
                // it.
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
            }
        }
    }
}
