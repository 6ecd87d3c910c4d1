/*
 * Hands each relocation result to the view model's handleRelocateResult, unlike the location
 * collector, which reloads instead.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.RelocateResult

import kotlinx.coroutines.flow.FlowCollector

class RelocateQuantCollector(
    private val viewModel: QuickInfoViewModel
): FlowCollector<RelocateResult> {
    override suspend fun emit(value: RelocateResult) {
        viewModel.handleRelocateResult(value)
    }

}
