/*
 * Feeds each moveMultipleItems value to a MoveMultipleItemsCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

private suspend fun InternalTransferSettingsFragment.collectMoveMultipleItems() {
    viewModel.moveMultipleItems.collect(MoveMultipleItemsCollector(this))
}
