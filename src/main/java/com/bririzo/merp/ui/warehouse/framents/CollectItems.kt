/*
 * Feeds the view model's paged batch items into the fragment's adapter.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun BatchListFragment.collectItems() = viewModel.items
    .collect(PagingDataCollector(this))
