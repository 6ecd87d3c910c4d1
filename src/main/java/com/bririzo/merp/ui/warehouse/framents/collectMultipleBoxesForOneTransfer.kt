/*
 * Suspends while the view model's multipleBoxesForOneTransfer values are collected into a
 * MultipleBoxesForOneTransferCollector built for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectMultipleBoxesForOneTransfer(fragment: WarehouseSettingsFragment) {
    fragment.viewModel.multipleBoxesForOneTransfer.collect(
        MultipleBoxesForOneTransferCollector(
            fragment
        )
    )
}
