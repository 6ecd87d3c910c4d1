/*
 * Collects the view model's checked tag states into a CheckedTagsCollector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

class CheckedTagsObserver(
    private val fragment: WriteRfidTagsFragment,
) {
    suspend fun observe() {
        fragment.viewModel.checkedRfidTagItemStates.collect(CheckedTagsCollector(fragment))
    }
}
