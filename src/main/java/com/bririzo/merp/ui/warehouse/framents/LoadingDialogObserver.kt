/*
 * Collects the view model's loading state into a LoadingDialogCollector and hands it the caller's
 * Ref, so the caller keeps the same dialog reference.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog

import kotlin.jvm.internal.Ref

class LoadingDialogObserver(
    private val fragment: WriteRfidTagsFragment,
    private val progressDialog: Ref.ObjectRef<ProgressDialog?>,
) {
    suspend fun observe() {
        fragment.viewModel.loadingState.collect(LoadingDialogCollector(progressDialog, fragment))
    }
}
