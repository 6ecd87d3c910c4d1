/*
 * Exposes prohibitionOnUpdatingInventory from an untyped settings flow as a Flow<Boolean>. Each
 * collect call re-runs sourceFlow through a new collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryProhibitionOnUpdatingInventoryFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryProhibitionOnUpdatingInventoryCollector(collector))
    }
}
