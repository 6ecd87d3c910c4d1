/*
 * Writes every emitted product result straight into the view model's quick-info data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QuickInfoData

import kotlinx.coroutines.flow.FlowCollector

class ApplyProductSecondCollector(
    private val viewModel: QuickInfoViewModel
): FlowCollector<QuickInfoData.ProductData> {
    override suspend fun emit(value: QuickInfoData.ProductData) {
        // The newest emission overwrites the previous value; nothing is merged.
        viewModel._quickInfoData.value = value
    }

}
