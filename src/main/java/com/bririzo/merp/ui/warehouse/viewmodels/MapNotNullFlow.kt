/*
 * Flow over another string flow, whose collection routes every value through MapNotNullCollector
 * before it reaches the caller.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MapNotNullFlow(private val flow: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(MapNotNullCollector(collector))
    }
}
