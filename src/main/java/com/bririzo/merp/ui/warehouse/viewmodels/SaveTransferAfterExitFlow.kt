/*
 * Narrows a flow of internal-transfer settings to its save-transfer-after-exit value, emitting one
 * String for each settings value received.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SaveTransferAfterExitFlow(private val upstream: Flow<WarehouseSettings.InternalTransfers>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect starts a new upstream collection, and equal strings are emitted again
        // because nothing filters out repeats.
        upstream.collect { settings -> collector.emit(settings.saveTransferAfterExit) }
    }
}
