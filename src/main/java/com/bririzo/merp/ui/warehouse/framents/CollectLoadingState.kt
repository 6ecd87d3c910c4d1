package com.bririzo.merp.ui.warehouse.framents

/**
 * Suspends while loadingState emits, so launch it in its own coroutine.
 */
internal suspend fun BatchListFragment.collectLoadingState() = viewModel.loadingState
    .collect(LoadingStateCollector(this))
