package com.bririzo.merp.ui.warehouse.framents

import androidx.core.view.isVisible
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.FlowCollector

class LoadingStateCollector(
    private val fragment: BatchListFragment
) : FlowCollector<LoadingState> {

    override suspend fun emit(loadingState: LoadingState) {
        // LoadStatesCollector also sets loadingView, so the later emission decides its visibility.
        fragment.binding.loadingView.isVisible = (loadingState is LoadingState.Loading)
    }
}
