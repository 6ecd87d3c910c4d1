package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits true only for EditRule.WEAK and false for any other rule. Repeated equal flags are all
 * emitted.
 */
class FieldSettingsWeakEditRuleFlow(
    private val upstream: Flow<WarehouseSettings>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Maps each upstream value to a flag and forwards it downstream.
        upstream.collect { value ->
            collector.emit(value.fieldEditRule == EditRule.WEAK)
        }
    }
}
