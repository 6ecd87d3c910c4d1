/*
 * Forwards each replenish result it collects into the view model's _replenishState, so a use-case
 * flow can be collected straight into that state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.ReplenishResult
import kotlinx.coroutines.flow.FlowCollector

internal class ReplenishCollector(
    private val viewModel: QuickInfoViewModel
) : FlowCollector<ReplenishResult> {
    override suspend fun emit(value: ReplenishResult) {
        viewModel._replenishState.emit(value)
    }
}
