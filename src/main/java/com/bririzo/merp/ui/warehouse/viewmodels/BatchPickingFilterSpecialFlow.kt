/*
 * Exposes picking-type lists as a flow, delegating each collection to the source flow through the
 * unwrapping collector defined alongside it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterSpecialFlow(
	private val source: Flow<UiState<List<StockPickingType>>>
) : Flow<List<StockPickingType>> {
	override suspend fun collect(collector: FlowCollector<List<StockPickingType>>) {
		// Collection suspends until the source completes, and any exception from the source
		// propagates to this caller.
		source.collect(BatchPickingFilterSpecialCollector(collector))
	}
}
