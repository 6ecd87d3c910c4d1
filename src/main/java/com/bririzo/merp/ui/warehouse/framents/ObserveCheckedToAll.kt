/*
 * Suspends while collecting viewModel.checkedToAll, passing each value to a TagCountCollector for
 * this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WriteRfidTagsFragment.observeCheckedToAll() {
    viewModel.checkedToAll.collect(TagCountCollector(this))
}
