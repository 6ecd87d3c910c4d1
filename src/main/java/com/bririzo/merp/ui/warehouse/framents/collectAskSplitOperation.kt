/*
 * Suspends while the view model's askSplitOperation values are collected into an
 * AskSplitOperationCollector for the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectAskSplitOperation(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.askSplitOperation.collect(
        AskSplitOperationCollector(
            fragment
        )
    )
}
