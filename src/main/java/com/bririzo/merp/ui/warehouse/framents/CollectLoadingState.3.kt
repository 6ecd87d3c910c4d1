package com.bririzo.merp.ui.warehouse.framents

internal suspend fun QualityCheckDialog.collectLoadingState() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.loadingState.collect(collector = LoadingStateCollector(this))
}
