package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.createIntent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Launches the transfer activity described by a [StartTransferEvent] for result.
 */
internal class StartTransferEventCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<StartTransferEvent> {
    override suspend fun emit(event: StartTransferEvent) {
        // The extra tells the launched activity that the transfer has already been started.
        val intent = event.createIntent(activity)
            .putExtra("WarehouseTransferActivity.EXTRA_TRANSFER_STARTED", true)
        // REQUEST_CODE_START_TRANSFER is what the result handler receives when this activity returns.
        activity.startActivityForResult(intent, WarehouseService.REQUEST_CODE_START_TRANSFER)
    }
}
