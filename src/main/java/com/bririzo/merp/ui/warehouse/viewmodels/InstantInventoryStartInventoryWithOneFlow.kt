/*
 * Exposes each source value's startInventoryWithOne flag as a cold Boolean flow, casting every
 * value through InstantInventoryStartInventoryWithOneCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryStartInventoryWithOneFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryStartInventoryWithOneCollector(collector))
    }
}
