/*
 * Maps the adapter's combined paging load states onto the batch list screen. It shows an error
 * message when a refresh fails and a barcode follow-up after a refresh caused by a scan. It also
 * drives the loading view, the pull-to-refresh spinner and an empty-list header.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.bririzo.merp.R
import kotlinx.coroutines.flow.FlowCollector

class LoadStatesCollector(
    private val fragment: BatchListFragment
) : FlowCollector<CombinedLoadStates> {

    override suspend fun emit(states: CombinedLoadStates) {
        // True once a refresh caused by a scan has stopped loading; it is acted on below only when
        // that refresh ended without error.
        val isScan = states.refresh !is LoadState.Loading && fragment.viewModel.afterScan
        if (states.refresh is LoadState.Error) {
            fragment.showWrongScan(R.string.search_result_empty)
        }
        if (isScan && states.refresh is LoadState.NotLoading) {
            fragment.expectedBarcodeScan()
        }
        if (states.refresh is LoadState.Loading) {
            fragment.binding.loadingView.visibility = View.VISIBLE
        } else {
            fragment.binding.loadingView.visibility = View.GONE
            // Any refresh state that is not loading, including an error, stops the swipe spinner.
            fragment.binding.swipeContainer.isRefreshing = false
        }
        // The header is shown only when loading finished with an empty list
        fragment.binding.headerView.visibility =
            if ((states.refresh is LoadState.NotLoading
                        && states.append.endOfPaginationReached
                        && fragment.adapter.itemCount < 1)
            ) View.VISIBLE else View.GONE
    }
}
