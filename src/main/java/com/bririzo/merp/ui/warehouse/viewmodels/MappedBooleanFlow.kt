/*
 * Adapts any source flow to Flow<Boolean>: each collect wraps the downstream collector in
 * MappedBooleanCollector and collects the source through it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class MappedBooleanFlow(private val source: Flow<*>) :Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(MappedBooleanCollector(collector))
    }
}
