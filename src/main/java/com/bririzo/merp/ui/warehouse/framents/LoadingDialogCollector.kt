/*
 * Keeps one progress dialog in step with the loading state: a non-null state shows the dialog or
 * updates its message, and null hides it. The dialog is held in a shared Ref, so every emission
 * and the observer that created this collector see the same instance.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog

import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.util.LoadingState

import kotlin.jvm.internal.Ref

class LoadingDialogCollector(
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>,
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<LoadingState.Loading?> {
    override suspend fun emit(value: LoadingState.Loading?) {
        value?.let { loading ->
            // Show or update progress dialog
            if (progressDialog.element == null) {
                progressDialog.element = DialogUtil.showProgress(loading.resId)
                // The first show uses the bare resource id, and the message is formatted again
                // only when there are args to substitute.
                if (loading.args.isNotEmpty()) {
                    DialogUtil.setMessage(
                        progressDialog.element,
                        fragment.getString(loading.resId, *loading.args.toTypedArray())
                    )
                }
            } else {
                DialogUtil.setMessage(
                    progressDialog.element,
                    fragment.getString(loading.resId, *loading.args.toTypedArray())
                )
            }
        } ?: run {
            // Hide progress dialog if loading is null
            if (progressDialog.element != null) {
                DialogUtil.hideDialog(progressDialog.element)
                // Clearing the reference lets the next Loading emission create a fresh dialog
                // instead of updating a hidden one.
                progressDialog.element = null
            }
        }
    }
}
