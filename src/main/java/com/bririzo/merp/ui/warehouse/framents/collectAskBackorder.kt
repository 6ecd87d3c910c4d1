/*
 * Suspends while the view model's askBackorder values are collected into an AskBackorderCollector
 * for the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectAskBackorder(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.askBackorder.collect(
        AskBackorderCollector(
            fragment
        )
    )
}
