/*
 * Exposes the lotForLocation flag from an untyped settings flow as a Flow<Boolean>, re-collecting
 * sourceFlow on every collect call.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryLotForLocationFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryLotForLocationCollector(collector))
    }
}
