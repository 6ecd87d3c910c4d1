package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfirmSourceLocationFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every upstream Fields yields one confirmSourceLocation value; nothing is filtered or
        // deduplicated here.
        flow.collect { fields -> collector.emit(fields.confirmSourceLocation)
    }
    }
}
