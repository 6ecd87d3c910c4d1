/*
 * Forwards each start-internal-transfer value it collects into the view model's
 * _startInternalTransferState, letting a use-case flow be collected directly into that state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferData
import kotlinx.coroutines.flow.FlowCollector

internal class StartInternalTransferCollector(
    private val viewModel: QuickInfoViewModel
) : FlowCollector<StartInternalTransferData> {
    override suspend fun emit(value: StartInternalTransferData) {
        viewModel._startInternalTransferState.emit(value)
    }
}
