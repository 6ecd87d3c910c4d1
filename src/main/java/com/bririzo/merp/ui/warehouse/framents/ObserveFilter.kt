/*
 * Suspends while collecting viewModel.filter, passing each value to a FilterCollector for this
 * fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WriteRfidTagsFragment.observeFilter() {
    viewModel.filter.collect(FilterCollector(this))
}
