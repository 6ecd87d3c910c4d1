package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

/**
 * Suspends while loadingState emits, so launch it in its own coroutine.
 */
internal suspend fun BatchListFragment.collectLoadingState(): Unit = viewModel.loadingState
    .collect(LoadingStateCollector(this))

/**
 * Collects the view model's loading state and reflects it in the fragment's progress dialog
 * for as long as the calling coroutine runs.
 */
internal suspend fun PackingProcessingFragment.collectLoadingState(scope: CoroutineScope) {
    // The scope is passed through to the collector, which receives every loading state.
    vm.loadingState.collect(LoadingStateCollector(this, scope))
}

internal suspend fun QualityCheckDialog.collectLoadingState() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.loadingState.collect(collector = LoadingStateCollector(this))
}
