/*
 * Suspends while the view model's showPutInPack values are collected into a ShowPutInPackCollector
 * for the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectShowPutInPack(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.showPutInPack.collect(
        ShowPutInPackCollector(
            fragment
        )
    )
}
