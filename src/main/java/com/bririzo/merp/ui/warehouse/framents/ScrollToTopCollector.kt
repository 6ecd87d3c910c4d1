/*
 * Scrolls the batch list to its first row when a refresh has just finished loading.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import kotlinx.coroutines.flow.FlowCollector

class ScrollToTopCollector(
    private val fragment: BatchListFragment
) : FlowCollector<Pair<CombinedLoadStates?, CombinedLoadStates>> {

    override suspend fun emit(value: Pair<CombinedLoadStates?, CombinedLoadStates>) {
        val ( previousState, _ ) = value
        // For example, the pair (Loading, NotLoading) scrolls; the first pair has null before it
        // and never scrolls.
        if ( previousState?.refresh is LoadState.Loading ) {
            fragment.binding.list.scrollToPosition(0)
        }
    }
}
