package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each start-transfer payload opens the internal transfer in the quick info screen.
 */
internal class StartInternalTransferCollector(
    private val fragment: InfoFragment
) : FlowCollector<StartInternalTransferData> {
    override suspend fun emit(value: StartInternalTransferData) {
        fragment.startInternalTransfer(value)
    }
}
