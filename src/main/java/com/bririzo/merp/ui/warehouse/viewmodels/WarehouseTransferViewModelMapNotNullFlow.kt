/*
 * Lets a string flow be collected through the parsing collector, so a downstream collector
 * receives only the non-empty notes parsed from each upstream value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelMapNotNullFlow(
    private val flow: Flow<String>
) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(WarehouseTransferViewModelMapNotNullCollector(collector))
    }
}
