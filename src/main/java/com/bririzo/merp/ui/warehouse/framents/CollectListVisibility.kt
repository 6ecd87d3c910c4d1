package com.bririzo.merp.ui.warehouse.framents

/**
 * Collects the view model's list visibility state for as long as the calling coroutine runs.
 */
internal suspend fun PackingProcessingFragment.collectListVisibility() {
    // Returns only when the flow completes or the calling coroutine is cancelled.
    vm.listVisibilityState.collect(PackingListVisibilityCollector(this))
}
