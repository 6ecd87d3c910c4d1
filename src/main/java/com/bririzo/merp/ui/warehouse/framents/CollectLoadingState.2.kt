package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

/**
 * Collects the view model's loading state and reflects it in the fragment's progress dialog
 * for as long as the calling coroutine runs.
 */
internal suspend fun PackingProcessingFragment.collectLoadingState(scope: CoroutineScope) {
    // The scope is passed through to the collector, which receives every loading state.
    vm.loadingState.collect(LoadingStateCollector<Any?>(this, scope))
}
