/*
 * Routes the view model's error flow into an ErrorSnackbarCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

class ErrorSnackbarObserver(
    private val fragment: WriteRfidTagsFragment,
) {
    suspend fun observe() {
        fragment.viewModel.error.collect(ErrorSnackbarCollector(fragment))
    }
}
