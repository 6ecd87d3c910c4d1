package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.showSnackbar
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingStateCollector(
    private val dialog: QualityCheckDialog
) : FlowCollector<LoadingState> {

    override suspend fun emit(value: LoadingState) {
        when (value) {
            is LoadingState.Error -> {
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
                val message = value.resId?.let { resId ->
                    dialog.getString(resId, *value.args.toTypedArray())
                }

                // An error without a resource id only hides progress.
                if (message != null) {
                    dialog.binding.root.showSnackbar(message)
                }
            }
            is LoadingState.Loading -> {
                // Hide the current progress dialog before replacing it; otherwise its reference is
                // overwritten and it can never be hidden.
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
                dialog.progressDialog = DialogUtil.showProgress(value.resId)
            }

            LoadingState.NotLoading -> {
                dialog.progressDialog?.let { DialogUtil.hideDialog(it) }
            }
        }
    }
}
