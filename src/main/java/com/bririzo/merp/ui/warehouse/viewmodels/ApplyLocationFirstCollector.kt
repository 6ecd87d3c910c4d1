/*
 * Collects location results and writes each one into the view model's quick-info data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QuickInfoData

import kotlinx.coroutines.flow.FlowCollector

class ApplyLocationFirstCollector(
    private val viewModel: QuickInfoViewModel
): FlowCollector<QuickInfoData.LocationData> {
    override suspend fun emit(value: QuickInfoData.LocationData) {
        // Plain assignment, so each emission replaces whatever value was there before.
        viewModel._quickInfoData.value = value
    }

}
